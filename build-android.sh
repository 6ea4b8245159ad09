#!/usr/bin/env bash
# Maven 在 generate-sources 阶段调用：
# 1. 解开 target/aars 中各 AAR：classes.jar 的类放入 target/classes，res/ 交给 aapt；
# 2. Debian 的 aapt 链接 src/main/res 与各 AAR 的资源，生成 R（应用、arclibrary 与各库的包）并打包资源与 assets 供 Robolectric 使用；
# 3. gcc 编译 stubs/native 下的 JNI 替身库到 target/native。
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/classes $T/generated-sources/r $T/native

res_args=(-S src/main/res)
packages=com.example.arclibrary
n=0
for f in $T/aars/*.aar; do
    n=$((n + 1)); d=$T/aar/$n
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes; fi
    done
    # 只用 AndroidX 一套界面库：support 库只取类，不取资源
    case "$(basename "$f")" in com.android.support.*) continue ;; esac
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res_args+=(-S "$d/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_

# Robolectric 从测试类路径读取这份配置
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixlarix.campus4teacher
PROPS

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
