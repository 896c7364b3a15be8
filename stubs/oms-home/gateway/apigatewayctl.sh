#!/bin/sh
# Stand-in for the API gateway's control script (not the real script): logs its arguments to
# DIR/commands.log; "--operation configure --instance_home <dir>" records the configuration there.
D='@DIR@'
HERE=$(cd "$(dirname "$0")" && pwd -P)
echo "${HERE#"$D"/}/apigatewayctl.sh $*" >> "$D/commands.log"
while [ $# -gt 0 ]; do
    case "$1" in
    --operation) shift; OP=$1 ;;
    --instance_home) shift; IH=$1 ;;
    esac
    shift
done
if [ "$OP" != configure ] || [ -z "$IH" ]; then
    echo "apigatewayctl.sh: use --operation configure --instance_home <dir>" >&2
    exit 1
fi
mkdir -p "$IH" && date > "$IH/configured" && echo "API gateway configured in $IH"
