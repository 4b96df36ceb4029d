#!/bin/sh
# Launcher of a Java application on Unix. A LauncherWriter appends to this
# script its entries - the verify class, the Launch function of a
# ShellScriptLaunchScript, the JVM files, the instructions and the
# JVM-not-found message - and a last line naming each entry as
# "type,offset,length,name". The script runs the instructions: they verify the
# JVM the application was installed with and launch on it, or search for a JVM
# with the JVM search files and launch on that. When nothing was launched it
# shows the JVM-not-found message and ends with 1.
#
# Options of the launcher: -is:log <file> appends what it does to the file.
# Every other argument goes to the application.

LAUNCHER="$0"
TMP_DIR="${TMPDIR:-/tmp}/launcher$$"
LOG_FILE=
app_args=
PREPEND_CLASSPATH=
APPEND_CLASSPATH=
CP1=
CP=
CP2=
EMBEDDED_JARS=
INSTALLER_ARCHIVE=
RUNTIME_SYSTEMPROP=
APP_STDOUT="&1"
APP_STDERR="&2"
applicationExitStatus=1
launched=0

dbg() {
    if [ -n "$LOG_FILE" ]; then
        echo "$*" >> "$LOG_FILE"
    fi
}

# progress of the launch: not shown
pb() {
    :
}

pbl() {
    :
}

setPreLaunchEnvironment() {
    :
}

cleanupandexit() {
    rm -rf "$TMP_DIR"
    exit $1
}

# quotes an argument for eval
quoteArg() {
    printf '%s' "$1" | sed 's/[\\"$`]/\\&/g'
}

# prints entry $1 of the last line: "type,offset,length,name"
entry() {
    n=$1
    for e in $ENTRY_LIST; do
        if [ $n -eq 0 ]; then
            echo "$e"
            return 0
        fi
        n=`expr $n - 1`
    done
    return 1
}

# prints the indexes of the entries of type $1
entriesOfType() {
    n=0
    for e in $ENTRY_LIST; do
        case "$e" in
        "$1",*) echo $n ;;
        esac
        n=`expr $n + 1`
    done
}

# writes entry $1 to the file $2
extractEntry() {
    out="$2"
    e=`entry $1` || return 1
    oldIFS=$IFS
    IFS=,
    set -- $e
    IFS=$oldIFS
    dd if="$LAUNCHER" of="$out" bs=1 skip=$2 count=$3 2>/dev/null
}

# prints the value $2 of the JVM file $1
jvmValue() {
    sed -n "s/^$2=//p" "$1" | head -n 1
}

# tells whether the java of the JVM file $1 runs the verify class
verifyJVM() {
    vhome=`jvmValue "$1" JVM_HOME`
    vexe=`jvmValue "$1" JVM_EXE`
    if [ -z "$vhome" ] || [ ! -x "$vhome/$vexe" ]; then
        dbg "no JVM at $vhome/$vexe"
        return 1
    fi
    if [ -n "$VERIFY_CLASS" ]; then
        "$vhome/$vexe" -classpath "$TMP_DIR" "$VERIFY_CLASS" >> "${LOG_FILE:-/dev/null}" 2>&1
    fi
}

# sets what the Launch function runs from the JVM file $1; resolve is 0 when
# it could
resolveLaunchCommand() {
    resolve=1
    if [ -f "$1" ]; then
        JVM_HOME=`jvmValue "$1" JVM_HOME`
        JVM_EXE=`jvmValue "$1" JVM_EXE`
        CLASSPATH_SWITCH=`jvmValue "$1" CLASSPATH_SWITCH`
        JVM_CLASSPATH=`jvmValue "$1" JVM_CLASSPATH`
        if [ -z "$CLASSPATH_SWITCH" ]; then
            CLASSPATH_SWITCH=-classpath
        fi
        JAVA_ARGS="$JAVA_ARGS_UNRESOLVED"
        if [ -n "$JVM_HOME" ] && [ -n "$JVM_EXE" ]; then
            resolve=0
        fi
    fi
    dbg "JVM file $1: JVM_HOME=$JVM_HOME JVM_EXE=$JVM_EXE"
}

# searches with the JVM files that hold SEARCH_PATHS; S2 is the JVM file of
# the JVM found
findJVM() {
    for i in `entriesOfType 3`; do
        extractEntry $i "$TMP_DIR/search"
        paths=`jvmValue "$TMP_DIR/search" SEARCH_PATHS`
        exe=`jvmValue "$TMP_DIR/search" JVM_EXE`
        if [ -z "$exe" ]; then
            exe=bin/java
        fi
        oldIFS=$IFS
        IFS=:
        for home in $paths; do
            IFS=$oldIFS
            printf 'JVM_HOME=%s\nJVM_EXE=%s\nCLASSPATH_SWITCH=-classpath\nJVM_CLASSPATH=\n' "$home" "$exe" > "$TMP_DIR/found"
            if verifyJVM "$TMP_DIR/found"; then
                S2="$TMP_DIR/found"
                return 0
            fi
        done
        IFS=$oldIFS
    done
    return 1
}

launchWith() {
    RESOLVED_JVM="$1"
    launched=1
    Launch
}

value() {
    case "$1" in
    @N1@) echo "$N1" ;;
    @S2@) echo "$S2" ;;
    *) echo "$1" ;;
    esac
}

runInstructions() {
    N1=0
    S2=
    skip=
    toEnd=
    while read cmd a b c <&9; do
        if [ -n "$skip" ]; then
            # passing over a branch, up to its ELSE or ENDIF
            if [ "$a" = "$skip" ]; then
                case "$cmd" in
                ELSE) if [ -z "$toEnd" ]; then skip=; fi ;;
                ENDIF) skip= ;;
                esac
            fi
            continue
        fi
        case "$cmd" in
        VERIFY)
            extractEntry $c "$TMP_DIR/jvm$c"
            if verifyJVM "$TMP_DIR/jvm$c"; then N1=1; else N1=0; fi ;;
        FINDJVM)
            if findJVM; then N1=1; else N1=0; fi ;;
        IF)
            if [ "`value $a`" != 1 ]; then skip=$b; toEnd=; fi ;;
        ELSE)
            skip=$a
            toEnd=1 ;;
        ILAUNCH)
            extractEntry $a "$TMP_DIR/jvm$a"
            launchWith "$TMP_DIR/jvm$a" ;;
        LAUNCH)
            launchWith "`value $a`" ;;
        /:)
            break ;;
        esac
    done 9< "$TMP_DIR/instructions"
}

while [ $# -gt 0 ]; do
    case "$1" in
    -is:log)
        LOG_FILE="$2"
        shift ;;
    *)
        app_args="$app_args \"$(quoteArg "$1")\"" ;;
    esac
    shift
done

mkdir -p "$TMP_DIR" || exit 1
set -- `tail -n 1 "$LAUNCHER"`
shift 2
ENTRY_LIST="$*"

VERIFY_CLASS=
i=`entriesOfType 1 | head -n 1`
if [ -n "$i" ]; then
    name=`entry $i | sed 's/^[^,]*,[^,]*,[^,]*,//'`
    extractEntry $i "$TMP_DIR/$name"
    VERIFY_CLASS=`basename "$name" .class`
fi
i=`entriesOfType 2 | head -n 1`
if [ -n "$i" ]; then
    extractEntry $i "$TMP_DIR/launch"
    . "$TMP_DIR/launch"
fi
i=`entriesOfType 4 | head -n 1`
if [ -n "$i" ]; then
    extractEntry $i "$TMP_DIR/instructions"
    runInstructions
fi

if [ $launched -eq 0 ]; then
    i=`entriesOfType 5 | head -n 1`
    if [ -n "$i" ]; then
        extractEntry $i "$TMP_DIR/message"
        cat "$TMP_DIR/message" >&2
        echo >&2
    fi
    cleanupandexit 1
fi
cleanupandexit $applicationExitStatus
exit
