"""Copies each AAR's res folder to target/aarres/<aar>/, rewritten so that Debian's aapt (v1) can pack it:
<id> tags as <item type="id">, <macro> definitions and android:lStar dropped, format removed from redeclared
android: attrs in declare-styleables, @id/ as @+id/ in layouts. Prints "-S dir" and the AAR's package per line."""
import os, re, shutil, sys

x, out = sys.argv[1], sys.argv[2]
for aar in sorted(os.listdir(x)):
    res = os.path.join(x, aar, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    dst = os.path.join(out, aar)
    if not os.path.isdir(dst):
        shutil.copytree(res, dst)
        for root, _, files in os.walk(dst):
            for f in files:
                if not f.endswith('.xml'):
                    continue
                p = os.path.join(root, f)
                t = open(p, encoding='utf-8').read()
                o = t
                t = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<id name="([^"]*)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'\s*<macro\b[^>]*>.*?</macro>', '', t, flags=re.S)
                t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t)
                t = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', t)
                t = re.sub(r'\s+(android|app):lStar="[^"]*"', '', t)
                t = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', t)
                t = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r'<attr \1', t)
                if os.path.basename(root).startswith('layout'):
                    t = t.replace('"@id/', '"@+id/')
                if t != o:
                    open(p, 'w', encoding='utf-8').write(t)
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(x, aar, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
    print(dst, pkg)
