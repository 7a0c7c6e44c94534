#!/usr/bin/env bash
# Installs (if missing) and starts PostgreSQL 15, then creates the role and the databases that
# Cover Reports uses: "reports" for the server and "reports_test" for the tests. Safe to run again.
set -euo pipefail

ROLE=reports
PASSWORD=reports
DATABASES="reports reports_test"

as_root() { if [ "$(id -u)" -eq 0 ]; then "$@"; else sudo "$@"; fi; }
as_postgres() { as_root runuser -u postgres -- "$@"; }

if ! command -v pg_ctlcluster >/dev/null; then
  as_root apt-get update
  DEBIAN_FRONTEND=noninteractive as_root apt-get install -y postgresql
fi

if ! pg_lsclusters -h | grep -q '^15 *main'; then
  as_root pg_createcluster 15 main
fi
if ! pg_lsclusters -h | grep -q '^15 *main .* online'; then
  as_root pg_ctlcluster 15 main start
fi

if ! as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname = '$ROLE'" | grep -q 1; then
  as_postgres psql -c "CREATE ROLE $ROLE LOGIN PASSWORD '$PASSWORD'"
fi
for db in $DATABASES; do
  if ! as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname = '$db'" | grep -q 1; then
    as_postgres createdb -O "$ROLE" "$db"
  fi
done
