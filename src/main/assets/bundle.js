// The SDK bundle shipped with the app; a newer one is fetched from the SDK host when there is one.
var status = JSON.stringify({ ok: true });

var javaScriptEngineBridge = (function () {
  var nextId = 1;
  var queue = [];
  var pending = {};
  var waiter = null;
  function drain() {
    var out = JSON.stringify(queue);
    queue = [];
    return out;
  }
  return {
    call: function (method, props) {
      return new Promise(function (resolve) {
        var id = nextId++;
        pending[id] = resolve;
        queue.push({ id: id, method: method, props: props || {} });
        if (waiter) { var w = waiter; waiter = null; w(drain()); }
      });
    },
    pullMessages: function () {
      if (queue.length) return drain();
      return new Promise(function (resolve) { waiter = resolve; });
    },
    callResult: function (result) {
      var resolve = pending[result.messageId];
      delete pending[result.messageId];
      if (resolve) resolve(result.payload);
    }
  };
})();

function call(method, props) { return javaScriptEngineBridge.call(method, props); }

var sdk = { key: null, sdkPlugin: null, extra: null };

var initContext = {
  init: function (text) {
    var params = JSON.parse(text);
    if (!params.key) return JSON.stringify({ error: 'app key is missing' });
    sdk.key = params.key;
    sdk.sdkPlugin = params.sdkPlugin;
    sdk.extra = params.extra;
    return JSON.stringify({});
  }
};

var adService = {
  bidUrl: 'https://sdk.example/prod/bid',
  load: function (request) {
    return Promise.all([call('deviceDataService.getDeviceData'), call('appDataService.getAppData')])
      .then(function (data) {
        return call('fetch', {
          resource: adService.bidUrl,
          props: {
            method: 'POST',
            headers: { 'Content-Type': 'application/json' },
            body: JSON.stringify({ request: request, device: data[0], app: data[1], sdk: sdk })
          }
        });
      })
      .then(function (reply) {
        if (reply.error) return JSON.stringify({ error: String(reply.error) });
        if (reply.status !== 200) return JSON.stringify({ error: 'bid failed with status ' + reply.status });
        var bid = JSON.parse(reply.body);
        return JSON.stringify({ responseInfo: bid.responseInfo || {}, scenes: bid.scenes || [], error: bid.error });
      });
  },
  onAdLoad: function () { return ''; },
  onAdDisplay: function () { return ''; },
  onAdClick: function () { return ''; },
  onAdClose: function () { return ''; },
  onAdError: function (message) { return ''; },
  onSceneClick: function (scene, name) { return ''; },
  onSceneElementClick: function (scene, element) { return ''; },
  onSceneError: function (scene, message) { return ''; },
  onDestroy: function () { return ''; },
  sendEvent: function (type, code, message) { return ''; }
};

var adDialog = {
  fireClick: function (scene, id) {},
  fireWebViewClick: function (scene, url) {},
  fireWebViewError: function (scene, message) {},
  fireDialogClose: function () {}
};

var webViewChannel = {
  receiveCommand: function (name, argument) {}
};
