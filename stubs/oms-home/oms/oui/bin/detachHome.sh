#!/bin/sh
# Stand-in for the installer's detachHome script (not the real script): logs its arguments to
# DIR/commands.log and removes the home ORACLE_HOME from DIR/oraInventory/homes.properties.
D='@DIR@'
HERE=$(cd "$(dirname "$0")" && pwd -P)
echo "${HERE#"$D"/}/detachHome.sh $*" >> "$D/commands.log"
for a in "$@"; do
    case "$a" in ORACLE_HOME=*) H=${a#ORACLE_HOME=} ;; esac
done
if [ -z "$H" ]; then
    echo "detachHome.sh: ORACLE_HOME is needed" >&2
    exit 1
fi
# The clone threads detach two homes at once: one writer at a time.
until mkdir "$D/oraInventory/.lock" 2>/dev/null; do sleep 1; done
grep -vx ".*=$H" "$D/oraInventory/homes.properties" > "$D/oraInventory/homes.properties.new"
mv "$D/oraInventory/homes.properties.new" "$D/oraInventory/homes.properties"
rmdir "$D/oraInventory/.lock"
echo "Home $H detached"
