# Stand-in for a device: every bash that the su stand-in starts reads this
# file first (BASH_ENV). The commands by which a device would act on the whole machine (reboot,
# shutdown, poweroff, halt, mount, umount, setprop, start, stop) are written to the device log
# ($DEVICE_LOG) instead of being run, whatever path names them: bare names and names under the
# usual and the PATH directories become functions, and any other command that names one by a path,
# or as an applet of busybox/toybox/toolbox, is skipped and logged before it runs.
_device_names="reboot shutdown poweroff halt mount umount setprop start stop"

_device_log() {
  printf '%s\n' "$*" >> "$DEVICE_LOG"
}

for _n in $_device_names; do
  for _d in "" /system/bin/ /system/xbin/ /sbin/ /bin/ /usr/bin/ /usr/sbin/ /vendor/bin/ ${PATH//:/\/ }/; do
    eval "function $_d$_n { _device_log $_n \"\$@\"; }"
  done
done

_device_check() {
  # Set here rather than at startup, where bash would look for its debugger; it lets a non-zero
  # return skip the command.
  shopt -s extdebug
  local words i w prev=
  read -ra words <<< "$BASH_COMMAND"
  for ((i = 0; i < ${#words[@]}; i++)); do
    w=${words[i]//[\'\"]/}
    if [[ " $_device_names " == *" ${w##*/} "* && ( $w == */* || ${prev##*/} == @(busybox|toybox|toolbox) ) ]]; then
      _device_log "${w##*/}" "${words[@]:i+1}"
      return 1
    fi
    prev=$w
  done
  return 0
}

trap _device_check DEBUG
