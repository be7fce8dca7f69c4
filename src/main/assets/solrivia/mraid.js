(function () {
  if (window.mraid) return;
  var listeners = {};
  var state = 'loading';
  var viewable = false;
  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (l) { l.apply(null, args); });
  }
  function parse(text) { try { return JSON.parse(text); } catch (e) { return {}; } }
  window.mraid = {
    getVersion: function () { return '3.0'; },
    addEventListener: function (event, l) { (listeners[event] = listeners[event] || []).push(l); },
    removeEventListener: function (event, l) {
      listeners[event] = (listeners[event] || []).filter(function (x) { return x !== l; });
    },
    getState: function () { return state; },
    isViewable: function () { return viewable; },
    getPlacementType: function () { return jsBridge.getPlacementType(); },
    getCurrentPosition: function () { return parse(jsBridge.getCurrentPosition()); },
    getDefaultPosition: function () { return parse(jsBridge.getDefaultPosition()); },
    getMaxSize: function () { return parse(jsBridge.getMaxSize()); },
    getScreenSize: function () { return parse(jsBridge.getScreenSize()); },
    supports: function (feature) { return jsBridge.supports(feature); },
    open: function (url) { jsBridge.open(url); },
    close: function () { jsBridge.close(); },
    expand: function () { jsBridge.expand(); },
    resize: function () { jsBridge.resize(); },
    unload: function () { jsBridge.unload(); },
    setOrientationProperties: function (p) { jsBridge.onOrientationPropertiesChanged(JSON.stringify(p)); },
    onReady: function () { fire('ready', []); },
    onStateChange: function (s) { state = s; fire('stateChange', [s]); },
    onSizeChange: function (w, h) { fire('sizeChange', [w, h]); },
    onViewableChange: function (v) { viewable = v; fire('viewableChange', [v]); },
    onError: function (message, action) { fire('error', [message, action]); },
    nativeCallComplete: function () {}
  };
})();
