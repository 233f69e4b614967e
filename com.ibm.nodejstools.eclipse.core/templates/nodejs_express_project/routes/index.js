'use strict';

var express = require('express');

var router = express.Router();

router.get('/', function (request, response) {
  response.send('Hello from ${project-name}');
});

module.exports = router;
