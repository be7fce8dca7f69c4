(function () {
  if (window.solrivia) return;
  var handlers = [];
  window.solrivia = {
    onCommand: function (handler) { handlers.push(handler); },
    receiveCommand: function (name, payload) {
      handlers.forEach(function (h) { h(name, payload === 'null' ? null : payload); });
    },
    sendCommand: function (name, payload) { solriviaBridge.sendCommand(name, payload == null ? '' : String(payload)); },
    close: function () { solriviaBridge.close(); },
    setNativeCloseVisible: function (visible) { solriviaBridge.setNativeCloseVisible(!!visible); },
    switchScene: function (index) { solriviaBridge.switchScene(index); }
  };
})();
