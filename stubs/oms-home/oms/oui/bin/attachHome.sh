#!/bin/sh
# Stand-in for the installer's attachHome script (not the real script): logs its arguments to
# DIR/commands.log and records ORACLE_HOME_NAME=ORACLE_HOME in <inventory>/homes.properties, the
# inventory being the one -invPtrLoc names (else DIR/oraInventory).
D='@DIR@'
HERE=$(cd "$(dirname "$0")" && pwd -P)
echo "${HERE#"$D"/}/attachHome.sh $*" >> "$D/commands.log"
INV="$D/oraInventory"
while [ $# -gt 0 ]; do
    case "$1" in
    ORACLE_HOME=*) H=${1#ORACLE_HOME=} ;;
    ORACLE_HOME_NAME=*) N=${1#ORACLE_HOME_NAME=} ;;
    -invPtrLoc) shift; INV=$(sed -n 's/^inventory_loc=//p' "$1") ;;
    esac
    shift
done
if [ -z "$H" ] || [ -z "$N" ]; then
    echo "attachHome.sh: ORACLE_HOME and ORACLE_HOME_NAME are needed" >&2
    exit 1
fi
mkdir -p "$INV"
# The clone threads attach two homes at once: one writer at a time.
until mkdir "$INV/.lock" 2>/dev/null; do sleep 1; done
grep -v "^$N=" "$INV/homes.properties" > "$INV/homes.properties.new" 2>/dev/null
echo "$N=$H" >> "$INV/homes.properties.new"
mv "$INV/homes.properties.new" "$INV/homes.properties"
rmdir "$INV/.lock"
echo "Home $H attached as $N"
