#!/usr/bin/env python3
# Regenerates res/values/public.xml (and the id list in ids.xml) from R.java for every resource
# that res/ holds.
import re, os, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main')
rj = open(root + '/java/com/ralrelix/octopus/R.java').read()
ids = {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', rj, re.S):
    for name, val in re.findall(r'int (\w+) = (\d+);', body):
        ids[(cls, name)] = int(val)
have = set()
for f in glob.glob(root + '/res/*/*'):
    d = os.path.basename(os.path.dirname(f)).split('-')[0]
    n = os.path.splitext(os.path.splitext(os.path.basename(f))[0])[0]
    if d in ('drawable', 'layout', 'anim', 'raw', 'xml', 'color'):
        if d != 'color':
            have.add((d, n))
    if f.endswith('.xml'):
        t = open(f, encoding='utf-8').read()
        for m in re.findall(r'@\+id/(\w+)', t):
            have.add(('id', m))
        if d == 'values':
            for name, kind in re.findall(r'<item name="(\w+)" type="(\w+)"', t):
                have.add((kind, name))
            for kind, name in re.findall(r'<(string|color|style|attr|declare-styleable|item type="id"|string-array)[^>]*name="([\w.]+)"', t):
                k = {'item type="id"': 'id'}.get(kind, kind)
                have.add((k, name.replace('.', '_')))
lines = []
missing = []
for (cls, name) in sorted(have):
    if (cls, name) in ids:
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (cls, name, ids[(cls, name)]))
    elif cls not in ('declare-styleable', 'string-array'):
        missing.append((cls, name))
open(root + '/res/values/public.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
idnames = sorted(n for (c, n) in have if c == 'id' and ('id', n) in ids)
open(root + '/res/values/ids.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join('    <item type="id" name="%s" />' % n for n in idnames) + '\n</resources>\n')
if missing:
    print('not in R.java:', missing)
