#!/usr/bin/env bash
# Makes the role table src/main/resources/export/roles.ser with the project's own identity tool
# (JECFSigners) and MakeRoles.java, after `mvn -q -DskipTests package`. Every role gets its own
# DSA key pair and a self-signed certificate whose common name is the role name. Only the
# CASSETTE private key is kept, in examples/roles/cassette-signer.idb (example data: it signs the
# example and test cassettes); the other private keys are thrown away.
set -e
here=$(cd "$(dirname "$0")" && pwd)
top=$(cd "$here/../.." && pwd)
work=$(mktemp -d)
export JECF_JAVA_OPTS="-Djecf.identitydb=$work/identitydb.obj"
roles="W_OWNER W_USER D_OWNER D_USER SERVICE OPER MENU CASSETTE C_ADMIN C_USER NATIVE"
serial=1000
for r in $roles; do
  serial=$((serial + 1))
  "$top/bin/run" sun.security.provider.JECFSigners cs "$r"
  "$top/bin/run" sun.security.provider.JECFSigners gk "$r" DSA 1024
  cat > "$work/$r.dir" <<D
issuer.name=$r
subject.name=$r
subject.real.name=$r
subject.org.unit=JECF
subject.org=JECF
subject.country=US
start.date=1 Jan 2020
end.date=31 Dec 2045
serial.number=$serial
out.file=$work/$r.cer
D
  "$top/bin/run" sun.security.provider.JECFSigners gc "$work/$r.dir"
done
mkdir -p "$top/src/main/resources/export"
JECF_JAVA_OPTS="$JECF_JAVA_OPTS --limit-modules java.se,jdk.compiler" \
  "$top/bin/run" "$here/MakeRoles.java" "$top/src/main/resources/export/roles.ser" $roles
for r in $roles; do
  [ "$r" = CASSETTE ] || "$top/bin/run" sun.security.provider.JECFSigners r "$r"
done
cp "$work/identitydb.obj" "$here/cassette-signer.idb"
rm -rf "$work"
