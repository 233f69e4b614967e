'use strict';

var loopback = require('loopback');

var app = module.exports = loopback();

var host = process.env.HOST || 'localhost';
var port = process.env.PORT || 3000;

app.get('/', function (request, response) {
  response.send('Hello from ${project-name}');
});

app.start = function () {
  return app.listen(port, host, function () {
    console.log('Listening on http://' + host + ':' + port + '/');
  });
};

if (require.main === module) {
  app.start();
}
