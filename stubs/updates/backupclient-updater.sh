#!/bin/sh
# STAND-IN updater file that the stand-in update server publishes for version 1.2.0.
echo "The stand-in's updater of backupclient 1.2.0 ran"
