#!/bin/bash
# Runs the server's command line in the guest temp folder, writing its output, errors and process
# id there, and waits until it ends.
cd "{0}" || exit 1
{1} >console.out 2>console.err &
echo $! >pid
wait $!
