#!/bin/sh
# Stands in for the updater program that Help > "Update & Configure" launches.
# The program finds it through the updater's prefs XML under the application data folder (path and
# element name: quasania.app.L6Line6MonkeyLauncher.FindMonkeyEXE), whose last_run_path element
# holds the absolute path of this script.
# It only records that it ran: one line appended to "<this script>.log".
echo "stand-in updater started $(date '+%Y-%m-%d %H:%M:%S') pid $$ args: $*" >> "$0.log"
