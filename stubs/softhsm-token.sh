#!/usr/bin/env bash
# Stand-in for the card maker's PKCS#11 card: creates a SoftHSM2 token "AKIS" (user PIN 1234, SO PIN 12345678)
# holding a self-signed test certificate, its RSA private key and one private data object.
# Usage: stubs/softhsm-token.sh [--reset]   (creates the token only when missing; --reset recreates it)
set -euo pipefail

cd "$(dirname "${BASH_SOURCE[0]}")/.."
export SOFTHSM2_CONF="${SOFTHSM2_CONF:-$PWD/stubs/softhsm2.conf}"   # the tests point it at stubs/softhsm2-test.conf
TOKENDIR=$(sed -n 's/^directories\.tokendir *= *//p' "$SOFTHSM2_CONF")
LABEL=AKIS PIN=1234 SOPIN=12345678

case "${1:-}" in
    "") ;;
    --reset) rm -rf "${TOKENDIR:?}"/* ;;
    *) echo "usage: $0 [--reset]" >&2; exit 2 ;;
esac

MODULE=
for m in /usr/lib/softhsm/libsofthsm2.so /usr/lib/x86_64-linux-gnu/softhsm/libsofthsm2.so; do
    if [[ -e $m ]]; then MODULE=$m; break; fi
done
[[ -n $MODULE ]] || { echo "$0: libsofthsm2.so not found (install softhsm2)" >&2; exit 1; }

mkdir -p "$TOKENDIR"
if softhsm2-util --show-slots 2>/dev/null | grep -Eq "^[[:space:]]*Label:[[:space:]]+$LABEL[[:space:]]*$"; then
    exit 0
fi

TMP=$(mktemp -d)
DONE=0
# on any failure, remove the half-made token so that the next run starts over
trap 'rm -rf "$TMP"; [[ $DONE == 1 ]] || softhsm2-util --delete-token --token "$LABEL" >/dev/null 2>&1 || true' EXIT
run() {  # runs quietly, shows the output only when the command fails
    "$@" >"$TMP/log" 2>&1 || { echo "$0: failed: $*" >&2; cat "$TMP/log" >&2; exit 1; }
}

run softhsm2-util --init-token --free --label "$LABEL" --pin "$PIN" --so-pin "$SOPIN"
run openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/C=TR/O=Security Test/CN=Test Kullanici" \
    -keyout "$TMP/key.pem" -out "$TMP/cert.pem"
run openssl pkcs8 -topk8 -nocrypt -in "$TMP/key.pem" -outform DER -out "$TMP/key.der"
run openssl x509 -in "$TMP/cert.pem" -outform DER -out "$TMP/cert.der"
printf 'Gizli test verisi' >"$TMP/data.txt"

P11=(pkcs11-tool --module "$MODULE" --token-label "$LABEL" --login --pin "$PIN")
run "${P11[@]}" --write-object "$TMP/cert.der" --type cert --label "Test Sertifika" --id 01
run "${P11[@]}" --write-object "$TMP/key.der" --type privkey --label "Test Anahtar" --id 01 --private
run "${P11[@]}" --write-object "$TMP/data.txt" --type data --label "Gizli Veri" --private
DONE=1
