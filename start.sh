#!/usr/bin/env bash
# Starts the stand-in site (stubs/site.py) on PORT (8765), then the app under Robolectric with the
# site setting pointed at it, and prints the first screen.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
python3 stubs/site.py "$port" & site=$!
trap 'kill $site' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtest.site.port="$port"
