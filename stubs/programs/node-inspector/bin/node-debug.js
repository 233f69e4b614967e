#!/usr/bin/env node
// Stand-in for node-inspector's bin/node-debug.js (node-inspector does not install on this
// Node.js): prints the options it received, starts inspector.js with the inspector options and
// the script under node (--inspect-brk unless --no-debug-brk, the --nodejs options, then the
// script options) as its two children, and stays alive while they run.
'use strict';

var childProcess = require('child_process');
var path = require('path');

var args = process.argv.slice(2);
console.log('node-debug.js options: ' + args.join(' '));

var inspectorOptions = [];
var nodejsOptions = [];
var debugPort = '5858';
var debugBreak = true;
var script = null;
var scriptOptions = [];
var withValue = ['--debug-port', '--web-host', '--web-port', '--hidden', '--stack-trace-limit', '--ssl-key', '--ssl-cert'];
var flags = ['--no-debug-brk', '--nodejs', '--cli', '--save-live-edit', '--no-preload', '--no-inject.network',
  '--no-inject.profiles', '--no-inject.console'];

function isOwnOption(arg) {
  return withValue.indexOf(arg) >= 0 || flags.indexOf(arg) >= 0;
}

for (var i = 0; i < args.length; i++) {
  var arg = args[i];
  if (script !== null) {
    scriptOptions.push(arg);
  } else if (arg === '--no-debug-brk') {
    debugBreak = false;
  } else if (arg === '--nodejs') {
    // the Node.js options run up to the next option of node-debug
    while (i + 1 < args.length && !isOwnOption(args[i + 1]) && args[i + 1].charAt(0) === '-') {
      nodejsOptions.push(args[++i]);
    }
  } else if (arg === '--cli') {
    // no browser is opened by this stand-in anyway
  } else if (withValue.indexOf(arg) >= 0) {
    if (arg === '--debug-port') {
      debugPort = args[i + 1];
    }
    inspectorOptions.push(arg, args[++i]);
  } else if (arg.indexOf('--') === 0) {
    inspectorOptions.push(arg);
  } else {
    script = arg;
  }
}

var children = [
  childProcess.spawn(process.execPath, [path.join(__dirname, 'inspector.js')].concat(inspectorOptions), { stdio: 'inherit' }),
  childProcess.spawn(process.execPath, [(debugBreak ? '--inspect-brk=' : '--inspect=') + debugPort].concat(nodejsOptions, [script], scriptOptions),
      { stdio: 'inherit' })
];
var running = children.length;
children.forEach(function (child) {
  child.on('exit', function () {
    if (--running === 0) {
      process.exit(0);
    }
  });
});
