#!/usr/bin/env bash
# Sets the machine up: Debian's MariaDB, aapt and the framework resources; starts MariaDB and loads the schema.
# It can be run again.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v mariadb >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server aapt android-framework-res
fi
service mariadb start
mariadb < src/main/sql/wetalk.sql
