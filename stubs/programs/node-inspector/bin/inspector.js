#!/usr/bin/env node
// Stand-in for node-inspector's bin/inspector.js (node-inspector does not install on this
// Node.js): prints the options it received and serves a page on --web-host/--web-port until it
// is ended.
'use strict';

var http = require('http');

var args = process.argv.slice(2);
console.log('inspector.js options: ' + args.join(' '));

function option(name, fallback) {
  var index = args.indexOf(name);
  return index >= 0 ? args[index + 1] : fallback;
}

var host = option('--web-host', 'localhost');
var port = Number(option('--web-port', 8080));

http.createServer(function (request, response) {
  response.end('node-inspector stand-in; debug port ' + option('--debug-port', 5858) + '\n');
}).listen(port, host, function () {
  console.log('Visit http://' + host + ':' + port + '/ to start debugging.');
});
