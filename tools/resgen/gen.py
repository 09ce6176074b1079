#!/usr/bin/env python3
"""resgen: writes the Android resources (src/main/res) of the com.veldania app from the R names its
code uses. Re-runnable: it rescans the code every time and rewrites the res tree (files it no longer
produces are removed), the same output for the same code.

  python3 tools/resgen/gen.py [--root DIR] [--check] [--quiet]

--check also compiles the tree with Debian's aapt (framework-res API 29) against stubs of the
library names (AppCompat/Material themes, cocosw BottomSheet style...) and compares the R.java it
makes with every name the code uses. A report goes to report.txt beside this script."""
import argparse
import os
import re
import shutil
import subprocess
import sys
import tempfile

HERE = os.path.dirname(os.path.abspath(__file__))
sys.dont_write_bytecode = True
sys.path.insert(0, HERE)

import analyze  # noqa: E402
import emit  # noqa: E402


def sync(files, res_dir):
    """Writes files (relative path -> bytes) under res_dir; removes what is not in files."""
    written = removed = 0
    os.makedirs(res_dir, exist_ok=True)
    for rel, data in files.items():
        path = os.path.join(res_dir, rel)
        if os.path.isfile(path):
            with open(path, 'rb') as fh:
                if fh.read() == data:
                    continue
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as fh:
            fh.write(data)
        written += 1
    for dp, dn, fn in os.walk(res_dir, topdown=False):
        for f in fn:
            rel = os.path.relpath(os.path.join(dp, f), res_dir)
            if rel not in files:
                os.remove(os.path.join(dp, f))
                removed += 1
        if dp != res_dir and not os.listdir(dp):
            os.rmdir(dp)
    return written, removed


STUBS = '''<?xml version="1.0" encoding="utf-8"?>
<!-- stand-ins, for the standalone aapt check only, of names that AAR resources give in the full build -->
<resources>
    <attr name="colorPrimary" format="color"/>
    <attr name="colorPrimaryDark" format="color"/>
    <attr name="colorAccent" format="color"/>
    <style name="Theme.AppCompat.Light.NoActionBar" parent="@android:style/Theme.Material.Light.NoActionBar"/>
    <style name="Theme.MaterialComponents.Light.NoActionBar" parent="@android:style/Theme.Material.Light.NoActionBar"/>
    <style name="Theme.AppCompat.Light.Dialog" parent="@android:style/Theme.Material.Light.Dialog"/>
    <style name="Theme.AppCompat.Light.Dialog.Alert" parent="@android:style/Theme.Material.Light.Dialog.Alert"/>
    <style name="BottomSheet.Dialog" parent="@android:style/Theme.Material.Light.Dialog"/>
</resources>
'''


def check(P, res_dir, report):
    tmp = tempfile.mkdtemp(prefix='resgen-check-')
    try:
        os.makedirs(os.path.join(tmp, 'stub', 'values'))
        with open(os.path.join(tmp, 'stub', 'values', 'stubs.xml'), 'w') as fh:
            fh.write(STUBS)
        os.makedirs(os.path.join(tmp, 'stub', 'anim'))
        for a in ('abc_fade_in', 'abc_fade_out'):
            with open(os.path.join(tmp, 'stub', 'anim', a + '.xml'), 'w') as fh:
                fh.write(emit.anim_xml(a))
        man = os.path.join(tmp, 'AndroidManifest.xml')
        with open(man, 'w') as fh:
            fh.write('<?xml version="1.0" encoding="utf-8"?>\n<manifest xmlns:android="http://schemas.android.com/apk/res/android" '
                     'package="com.veldania"><application android:label="@string/app_name" android:icon="@mipmap/ic_launcher" '
                     'android:theme="@style/AppTheme"/></manifest>\n')
        os.makedirs(os.path.join(tmp, 'r'))
        cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', man, '-I',
               '/usr/share/android-framework-res/framework-res.apk', '-S', res_dir, '-S', os.path.join(tmp, 'stub'),
               '-J', os.path.join(tmp, 'r'), '-F', os.path.join(tmp, 'res.ap_')]
        r = subprocess.run(cmd, capture_output=True, text=True)
        report.append('aapt exit %d' % r.returncode)
        if r.stderr.strip():
            report.append(r.stderr.strip()[:20000])
        rjava = os.path.join(tmp, 'r', 'com', 'veldania', 'R.java')
        if r.returncode != 0 or not os.path.exists(rjava):
            return False
        have = {}
        cur = None
        for line in open(rjava):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                cur = m.group(1)
                have.setdefault(cur, set())
                continue
            m = re.match(r'\s*public static final int(?:\[\])? (\w+)', line)
            if m and cur:
                have[cur].add(m.group(1))
        missing = []
        for t, names in P.names.items():
            for n in names:
                if n not in have.get(t, ()):
                    missing.append('%s.%s' % (t, n))
        for t, names in P.runtime.items():
            for n in names:
                if n not in have.get(t, ()):
                    missing.append('%s.%s (run time)' % (t, n))
        report.append('R.java: %d names the code uses are missing%s' % (len(missing), (': ' + ', '.join(sorted(missing))) if missing else ''))
        # styleable index order: the code reads attrs by index
        for s, attrs in P.styleables.items():
            for idx, var, fmt in attrs:
                an = '%s_%s_%d_%s' % (s, s, idx, var)
                pat = re.compile(r'public static final int %s\s*=\s*(\d+);' % re.escape(an))
                m = pat.search(open(rjava).read())
                if not m or int(m.group(1)) != idx:
                    report.append('styleable %s: attr %d is at index %s' % (s, idx, m.group(1) if m else '?'))
                    missing.append(an)
        return not missing
    finally:
        shutil.rmtree(tmp, ignore_errors=True)


def main():
    import fcntl
    lock = open(os.path.join(HERE, '.run.lock'), 'w')
    fcntl.flock(lock, fcntl.LOCK_EX)  # one run at a time 
    ap = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    ap.add_argument('--root', default=os.path.join(HERE, '..', '..'), help='the project (src/main/java is scanned, src/main/res written)')
    ap.add_argument('--check', action='store_true', help='compile with aapt and compare R.java with the code')
    ap.add_argument('--quiet', action='store_true')
    a = ap.parse_args()
    java = os.path.join(a.root, 'src', 'main', 'java')
    res = os.path.join(a.root, 'src', 'main', 'res')
    assets = os.path.join(a.root, 'src', 'main', 'assets')
    P = analyze.Project(java, assets)
    P.run()
    E = emit.Emitter(P, os.path.join(HERE, 'parts.json'))
    files = E.build()
    written, removed = sync(files, res)
    counts = {}
    for rel in files:
        counts[rel.split('/')[0]] = counts.get(rel.split('/')[0], 0) + 1
    report = ['resgen: %d files (%s); %d written, %d removed' % (
        len(files), ', '.join('%s %d' % kv for kv in sorted(counts.items())), written, removed)]
    report.append('names used by the code: ' + ', '.join('%s %d' % (t, len(n)) for t, n in sorted(P.names.items())))
    report.append('names looked up by getIdentifier: ' + ', '.join('%s %s' % (t, ' '.join(sorted(n))) for t, n in sorted(P.runtime.items())))
    report.append('library-provided names not written: ' + ', '.join('%s.%s (%s)' % (k[0], k[1], v) for k, v in sorted(emit.LIB_PROVIDED.items())))
    # app view classes that the layouts name but the sources do not hold
    missing_cls = set()
    for rel, data in files.items():
        if rel.startswith('layout/'):
            for m in re.finditer(rb'<(com\.veldania\.[\w.]+)', data):
                if m.group(1).decode() not in P.by_fqn:
                    missing_cls.add(m.group(1).decode())
    if missing_cls:
        report.append('view classes named by layouts but absent from the sources: ' + ', '.join(sorted(missing_cls)))
    ok = True
    if a.check:
        ok = check(P, res, report)
    report += ['warning: ' + w for w in P.warnings]
    with open(os.path.join(HERE, 'report.txt'), 'w') as fh:
        fh.write('\n'.join(report) + '\n')
    if not a.quiet:
        print('\n'.join(report[:6] if not a.check else report[:8]))
        if P.warnings:
            print('%d warnings (see %s)' % (len(P.warnings), os.path.join(HERE, 'report.txt')))
    return 0 if ok else 1


if __name__ == '__main__':
    sys.exit(main())
