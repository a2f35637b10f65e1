#!/usr/bin/env bash
# Installs what the build needs that Maven doesn't fetch (Debian's aapt and framework-res.apk),
# then builds the program and runs every test.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
mvn -B test "$@"
