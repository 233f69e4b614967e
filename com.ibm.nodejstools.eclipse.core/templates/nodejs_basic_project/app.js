'use strict';

var http = require('http');

var host = process.env.HOST || 'localhost';
var port = process.env.PORT || 3000;

var server = http.createServer(function (request, response) {
  response.writeHead(200, { 'Content-Type': 'text/plain' });
  response.end('Hello from ${project-name}\n');
});

server.listen(port, host, function () {
  console.log('Listening on http://' + host + ':' + port + '/');
});
