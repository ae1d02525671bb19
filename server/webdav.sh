#!/usr/bin/env bash
# Starts or stops the project's WebDAV server: Debian's Apache httpd with mod_dav on 127.0.0.1.
#   server/webdav.sh start   fresh data folder, Basic auth for WEBDAV_USER, LOLCloudUpdate/ readable
#                            without login; does nothing when the server already runs
#                            the next port (8090) redirects every request to this server
#   server/webdav.sh stop    stops it through its pid file
# Runs as root (Apache's children switch to www-data).
set -euo pipefail
port=${WEBDAV_PORT:-8089}
redirect_port=$((port + 1))
user=${WEBDAV_USER:-lolcloud}
password=${WEBDAV_PASSWORD:-lolcloud}
dir=${WEBDAV_DIR:-/tmp/lolcloud-webdav}
project=$(cd "$(dirname "$0")/.." && pwd)

running() { [ -f "$dir/apache.pid" ] && kill -0 "$(cat "$dir/apache.pid")" 2>/dev/null; }

case "${1:-}" in
start)
    if running; then echo "WebDAV server already runs on http://127.0.0.1:$port/"; exit 0; fi
    rm -rf "$dir"
    mkdir -p "$dir/data/LOLCloudUpdate" "$dir/lock"
    # The update check reads its first line: the app's own version, so that there is nothing to install
    sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$project/src/main/AndroidManifest.xml" > "$dir/data/LOLCloudUpdate/info.txt"
    chown -R www-data:www-data "$dir/data" "$dir/lock"
    htpasswd -bc "$dir/htpasswd" "$user" "$password" 2>/dev/null
    mods=/usr/lib/apache2/modules
    cat > "$dir/apache.conf" <<CONF
LoadModule mpm_event_module $mods/mod_mpm_event.so
LoadModule authn_core_module $mods/mod_authn_core.so
LoadModule authn_file_module $mods/mod_authn_file.so
LoadModule authz_core_module $mods/mod_authz_core.so
LoadModule authz_user_module $mods/mod_authz_user.so
LoadModule auth_basic_module $mods/mod_auth_basic.so
LoadModule mime_module $mods/mod_mime.so
LoadModule dav_module $mods/mod_dav.so
LoadModule dav_fs_module $mods/mod_dav_fs.so
LoadModule alias_module $mods/mod_alias.so
ServerName 127.0.0.1
Listen 127.0.0.1:$port
Listen 127.0.0.1:$redirect_port
User www-data
Group www-data
PidFile $dir/apache.pid
ErrorLog $dir/error.log
DefaultRuntimeDir $dir
TypesConfig /etc/mime.types
DocumentRoot $dir/data
DavLockDB $dir/lock/DavLock
<Directory $dir/data>
    Dav On
    AuthType Basic
    AuthName LOLCloud
    AuthUserFile $dir/htpasswd
    Require valid-user
</Directory>
<Directory $dir/data/LOLCloudUpdate>
    <RequireAny>
        Require method GET HEAD
        Require valid-user
    </RequireAny>
</Directory>
<VirtualHost 127.0.0.1:$redirect_port>
    Redirect 301 / http://127.0.0.1:$port/webdav/
</VirtualHost>
CONF
    apache2 -f "$dir/apache.conf" -k start
    for _ in $(seq 50); do
        if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
            echo "WebDAV server runs on http://127.0.0.1:$port/ (user $user), data in $dir/data"; exit 0
        fi
        sleep 0.2
    done
    echo "WebDAV server did not start, see $dir/error.log" >&2; exit 1
    ;;
stop)
    if running; then kill "$(cat "$dir/apache.pid")"; echo "WebDAV server stopped"; fi
    ;;
*)
    echo "usage: $0 start|stop" >&2; exit 2
    ;;
esac
