#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource under src/main/res pinned to its id in
the first commit's R.java, so that aapt's resource package agrees with that R class; and
values/ids.xml, which declares each id that the layouts and menus make with @+id (aapt pins only
declared ids). Run it after adding or removing a resource."""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, 'src/main/res')
r_java = open(os.path.join(top, 'src/main/java/com/obvinor/puss/R.java')).read()

ids = {}
for block in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    if block.group(1) == 'styleable':
        continue
    for name, value in re.findall(r'int (\w+) = (-?\d+);', block.group(2)):
        ids[(block.group(1), name)] = int(value)

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'bool': 'bool',
              'integer': 'integer', 'array': 'array', 'string-array': 'array', 'integer-array': 'array',
              'plurals': 'plurals', 'attr': 'attr', 'drawable': 'drawable'}
found = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for file in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, file)
        if file in ('public.xml', 'ids.xml'):
            continue
        text = open(path, errors='replace').read() if file.endswith('.xml') else ''
        if kind == 'values':
            for tag, name in re.findall(r'<(string-array|integer-array|[a-z]+)\s+name="([\w.]+)"', text):
                if tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[tag], name.replace('.', '_')))
            for type_, name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text) + \
                    [(t, n) for n, t in re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text)]:
                found.add((type_, name))
        else:
            found.add((kind, file.split('.')[0]))
        found.update(('id', a or b) for a, b in re.findall(r'@\+id/(\w+)|android:id="@id/(\w+)"', text))

missing = sorted(k for k in found if k not in ids)
with open(os.path.join(res, 'values/ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resources.py -->\n<resources>\n')
    for type_, name in sorted(k for k in found if k[0] == 'id' and k in ids):
        out.write(f'    <item type="id" name="{name}"/>\n')
    out.write('</resources>\n')
with open(os.path.join(res, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin_resources.py from R.java -->\n<resources>\n')
    for type_, name in sorted(k for k in found if k in ids):
        out.write(f'    <public type="{type_}" name="{name}" id="0x{ids[(type_, name)]:08x}"/>\n')
    out.write('</resources>\n')
if missing:
    print('not in R.java (left unpinned):', ' '.join(f'{t}/{n}' for t, n in missing), file=sys.stderr)
