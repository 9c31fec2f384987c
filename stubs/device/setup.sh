#!/bin/sh
# Stand-in for a device: makes the device's /system/fonts on this machine when
# it is missing, with copies of this machine's DejaVu fonts under the names the app asks for
# (SystemFontUtils.SYSTEM_FONTS). The app keeps its own path, /system/fonts, so this is the real
# directory: the build runs as root in a throwaway sandbox or CI container. An existing
# /system/fonts is left as it is. Run by the build (pom.xml) before the tests.
set -e
[ -d /system/fonts ] && exit 0
src=/usr/share/fonts/truetype/dejavu
if [ ! -f $src/DejaVuSans.ttf ] || [ ! -f $src/DejaVuSans-Bold.ttf ]; then
  echo "setup.sh: $src is missing (apt-get install fonts-dejavu-core)" >&2
  exit 1
fi
mkdir -p /system/fonts.tmp
for style in Black BlackItalic Bold BoldItalic Italic Light LightItalic Medium MediumItalic Regular Thin ThinItalic; do
  case $style in
    B*) font=DejaVuSans-Bold ;;
    *) font=DejaVuSans ;;
  esac
  cp $src/$font.ttf /system/fonts.tmp/Roboto-$style.ttf
done
chmod 644 /system/fonts.tmp/*
mv /system/fonts.tmp /system/fonts
