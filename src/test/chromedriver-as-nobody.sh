#!/bin/sh
# Starts Debian's chromedriver as nobody on a virtual display, for the tests that run as root.
exec runuser -u nobody -- xvfb-run -a /usr/bin/chromedriver "$@"
