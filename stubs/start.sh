#!/usr/bin/env bash
# STAND-IN for the update server that publishes the platform, and the launcher's start.
# Builds the launcher, compiles the stand-in platform (stubs/platform) against it into a jar and
# publishes that jar with the two JNLP files of each environment in a site folder reached by
# file:/// URLs, together with the stand-in's accounts (stubs/accounts.properties). Then it points
# the environments at the site through the working-directory override file that UpdateManager
# reads and starts the launcher.
#   VERSION=1.0.1 stubs/start.sh   publishes that platform version (default 1.0.0)
#   RUN_DIR=/some/folder           work folder (default target/run): site/, app/ (install4j.appDir)
# The launcher restarts itself by running this script again (exe4j.moduleName), without a rebuild;
# as with the installed executable, an argument -J<option> is an option of the launcher's JVM and
# the others are the launcher's (such as a URL handler's jforex4.platform:key=value;...).
set -euo pipefail
STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(dirname "$STUBS")"
VERSION="${VERSION:-1.0.0}"
RUN_DIR="$(mkdir -p "${RUN_DIR:-$ROOT/target/run}" && cd "${RUN_DIR:-$ROOT/target/run}" && pwd)"
SITE="$RUN_DIR/site"
CLASSPATH_FILE="$ROOT/target/launcher.classpath"
# A restart's output pipes end with the process that started it, so it writes to a file.
[ "${STAND_IN_BUILT:-}" = "$ROOT" ] && exec >> "$RUN_DIR/restart.log" 2>&1

if [ "${STAND_IN_BUILT:-}" != "$ROOT" ]; then
    (cd "$ROOT" && mvn -q compile dependency:build-classpath \
        -Dmdep.outputFile="$CLASSPATH_FILE" -Dmdep.includeScope=runtime)
fi
CP="$ROOT/target/classes:$(cat "$CLASSPATH_FILE")"

# The platform jar; a fixed entry date keeps the same sources giving the same bytes.
BUILD="$RUN_DIR/platform-classes"
rm -rf "$BUILD"
mkdir -p "$BUILD" "$SITE" "$RUN_DIR/app"
javac --release 17 -encoding UTF-8 -nowarn -cp "$CP" -d "$BUILD" $(find "$STUBS/platform/src" -name '*.java')
JAR="platform-stand-in-$VERSION.jar"
jar --create --date=2000-01-01T00:00:00Z --file "$SITE/$JAR" -C "$BUILD" .
cp "$STUBS/accounts.properties" "$SITE/"

# Both parsers (JNLPDescriptor and dmanager's JNLPDownloader) read these: one <resources>, an
# absolute codebase, the version in both files, the libs JNLP as an absolute extension href.
OVERRIDE="$RUN_DIR/lskfjklsjdklfjsdkli313oweurio2312wasdas232daseuo.properties"
: > "$OVERRIDE"
for ENV in DEMO DEMO_3 LIVE LIVE_3; do
    env="${ENV,,}"
    cat > "$SITE/jforex-$env.jnlp" <<EOF
<?xml version="1.0" encoding="UTF-8"?>
<jnlp spec="1.0+" codebase="file://$SITE/" href="jforex-$env.jnlp" version="$VERSION">
    <information>
        <title>Platform stand-in $ENV</title>
        <vendor>stubs</vendor>
    </information>
    <resources>
        <property name="jnlp.client.mode" value="$ENV"/>
        <property name="jnlp.client.version" value="$VERSION"/>
        <property name="jnlp.platformUpdateOnStartup" value="false"/>
        <property name="jnlp.md5Validation" value="true"/>
        <extension name="AppFramework" href="file://$SITE/$env-libs.jnlp"/>
    </resources>
    <application-desc main-class="com.dalralix.stubs.platform.StandInPlatform"/>
</jnlp>
EOF
    cat > "$SITE/$env-libs.jnlp" <<EOF
<?xml version="1.0" encoding="UTF-8"?>
<jnlp spec="1.0+" codebase="file://$SITE/" href="$env-libs.jnlp" version="$VERSION">
    <information>
        <title>Platform stand-in $ENV libraries</title>
        <vendor>stubs</vendor>
    </information>
    <resources>
        <jar href="$JAR"/>
    </resources>
    <component-desc/>
</jnlp>
EOF
    echo "$ENV=file://$SITE/jforex-$env.jnlp" >> "$OVERRIDE"
done

JVM_OPTIONS=()
ARGUMENTS=()
for arg in "$@"; do
    case "$arg" in -J?*) JVM_OPTIONS+=("${arg#-J}");; *) ARGUMENTS+=("$arg");; esac
done
cd "$RUN_DIR"
export STAND_IN_BUILT="$ROOT"
exec java "${JVM_OPTIONS[@]}" -cp "$CP" -Dinstall4j.appDir="$RUN_DIR/app" -Dexe4j.moduleName="$STUBS/start.sh" \
    com.dalralix.launcher.updater.UpdateManager "${ARGUMENTS[@]}"
