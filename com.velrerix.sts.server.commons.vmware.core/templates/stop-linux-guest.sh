#!/bin/bash
# Ends the process that the start script ran from the guest temp folder.
kill "$(cat "{0}/pid")"
