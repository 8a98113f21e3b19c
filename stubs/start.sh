#!/usr/bin/env bash
# Starts Security on the stand-ins: the SoftHSM2 token as the card's PKCS#11 library and the
# stand-in smart card (stubs/java/stubcard) as the javax.smartcardio terminal. The card file the
# program changes is target/card.txt, copied from stubs/card.txt when missing.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")/.."
export SOFTHSM2_CONF="$PWD/stubs/softhsm2.conf"
bash stubs/softhsm-token.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
[[ -f target/card.txt ]] || cp stubs/card.txt target/card.txt
exec java --add-modules jdk.crypto.cryptoki --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED \
    -Djava.security.properties=stubs/stubcard.security -Djavax.smartcardio.TerminalFactory.DefaultType=StubCard \
    -Dstubcard.file=target/card.txt -cp "target/classes:$(cat target/classpath.txt)" GUILayer.FrameMain
