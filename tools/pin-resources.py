#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the hand-written id classes.

The code holds fixed resource numbers (R.java, AppResources, res/Res, ClassroomStrings,
PayResourceIds, the websocketclient and webcast R). Each resource that res/ defines and one of
those classes names is pinned to that number, so aapt gives it the same value. Every id those
classes name is declared in ids.xml (aapt wants a pinned id declared; an id is only a number).
Run it after adding resources: python3 tools/pin-resources.py
"""
import glob, os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
ID_CLASSES = ['com/obdera/chinaacc/phone/R.java', 'com/obdera/AppResources.java',
              'com/obdera/res/Res.java', 'com/obdera/classroom/ClassroomStrings.java',
              'com/obdera/recharge/PayResourceIds.java', 'com/pritaren/websocketclient/R.java',
              'com/obdera/webcast/R.java']
TYPES = {0x01: 'attr', 0x02: 'drawable', 0x03: 'mipmap', 0x04: 'layout', 0x05: 'anim', 0x07: 'raw',
         0x08: 'dimen', 0x09: 'style', 0x0a: 'string', 0x0b: 'array', 0x0c: 'color', 0x0d: 'id',
         0x0e: 'menu'}


def named():
    """(type, name) -> number, from the id classes; the type comes from the number's type byte."""
    out = {}
    for rel in ID_CLASSES:
        for m in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', open(os.path.join(JAVA, rel)).read()):
            name, value = m.group(1), int(m.group(2), 0)
            key = (TYPES[(value >> 16) & 0xff], name)
            if out.setdefault(key, value) != value:
                sys.exit('%s: %s/%s is %#x here and %#x elsewhere' % (rel, key[0], name, value, out[key]))
    return out


def defined():
    """(type, name) of every resource res/ defines."""
    out = set()
    for path in glob.glob(os.path.join(RES, '*', '*')):
        folder = os.path.basename(os.path.dirname(path)).split('-')[0]
        base = os.path.basename(path).split('.')[0]
        if folder != 'values':
            out.add((folder, base))
            if path.endswith('.xml'):
                out.update(('id', i) for i in re.findall(r'@\+id/(\w+)', open(path).read()))
            continue
        if base in ('public', 'ids'):
            continue
        text = open(path).read()
        for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|bool|integer|plurals)\s[^>]*?name="([\w.]+)"', text):
            kind = 'array' if tag.endswith('array') else tag
            out.add((kind, name.replace('.', '_') if kind == 'style' else name))
        out.update(('id', i) for i in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text))
    return out



def main():
    numbers = named()
    have = defined()
    ids = sorted(n for (t, n) in numbers if t == 'id')
    have.update(('id', n) for n in ids)
    pins = sorted((k, v) for k, v in numbers.items() if k in have)
    seen = {}
    for (t, n), v in pins:
        if v in seen:
            sys.exit('%#x is both %s/%s and %s/%s' % (v, t, n, *seen[v]))
        seen[v] = (t, n)
    os.makedirs(os.path.join(RES, 'values'), exist_ok=True)
    with open(os.path.join(RES, 'values', 'ids.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/pin-resources.py -->\n<resources>\n')
        f.writelines('  <item type="id" name="%s"/>\n' % n for n in ids)
        f.write('</resources>\n')
    with open(os.path.join(RES, 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by tools/pin-resources.py -->\n<resources>\n')
        f.writelines('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v) for (t, n), v in pins)
        f.write('</resources>\n')
    print('pinned %d resources (%d ids)' % (len(pins), len(ids)))


main()
