# Adds android:lStar (0x01010647, API 31) back to the ColorStateListItem styleable in every generated R.java,
# since aapt v1 (API 29 framework) had to drop it; androidx.core's ColorStateListInflaterCompat reads
# R.styleable.ColorStateListItem_android_lStar. Usage: python3 fix_lstar.py <gen dir>
import re, sys, pathlib
LSTAR = 0x01010647
for p in pathlib.Path(sys.argv[1]).rglob('R.java'):
    s = p.read_text()
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)', s)
    if not m or 'ColorStateListItem_android_lStar' in s:
        continue
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    new = sorted(ids + [LSTAR])
    s = s[:m.start(2)] + '\n            ' + ', '.join('0x%08x' % i for i in new) + '\n        ' + s[m.end(2):]
    def shift(mm):
        return mm.group(1) + str(new.index(ids[int(mm.group(2))])) + ';'
    s = re.sub(r'(public static final int ColorStateListItem_\w+ = )(\d+);', shift, s)
    s = s.replace('public static final int[] ColorStateListItem = {',
                  'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int[] ColorStateListItem = {' % new.index(LSTAR), 1)
    p.write_text(s)
