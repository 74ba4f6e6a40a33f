#!/usr/bin/env python3
"""Puts the AAR libraries on the class path and builds the app's resources with Debian's aapt.

Run by Maven (generate-sources): python3 build/resources.py <target dir>
- each target/aar/*.aar: classes.jar and libs/*.jar unpacked into target/classes,
  res/ copied to target/aar-res/<aar> with the mends aapt v1 needs;
- aapt packages src/main/res with those into target/resources.ap_ and writes the app's R;
  each library package gets a small R whose classes extend the app's;
- target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target'))
APP_PACKAGE = 'com.zentenix.notchscreenview'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src/main/res')
APP_ASSETS = os.path.join(ROOT, 'src/main/assets')
# -S order is priority: libraries that use others before the ones they use.
FIRST = ['material', 'preference', 'appcompat', 'appcompat-resources', 'constraintlayout']
LAST = ['core']


def unpack_classes(aar, zf, classes):
    for name in zf.namelist():
        if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
            with zf.open(name) as fh, zipfile.ZipFile(fh) as jar:
                for entry in jar.infolist():
                    n = entry.filename
                    if entry.is_dir() or n == 'META-INF/MANIFEST.MF' or n.endswith(('.SF', '.RSA', '.DSA')):
                        continue
                    jar.extract(entry, classes)


ATTR_FORMATS = {}


def one_format(m):
    # an attr that two libraries declare with different formats keeps the first one's
    fmt, name = m.group(1), m.group(2)
    if ATTR_FORMATS.setdefault(name, fmt) != fmt:
        return '<attr name="%s"' % name
    return m.group(0)


def mend_values(text):
    text = re.sub(r'<attr format="([^"]*)" name="([^":]+)"', one_format, text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
    text = re.sub(r'@android:color/system_[a-z_0-9]+', '#FF888888', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '')
    return text


def copy_res(src, dst):
    macros = {}
    files = []
    for d, _, names in os.walk(src):
        for n in names:
            p = os.path.join(d, n)
            files.append(p)
            if n.endswith('.xml'):
                with open(p, encoding='utf-8') as fh:
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', fh.read()):
                        macros[m.group(1)] = m.group(2).strip()
    for p in files:
        out = os.path.join(dst, os.path.relpath(p, src))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if not p.endswith('.xml'):
            shutil.copyfile(p, out)
            continue
        with open(p, encoding='utf-8') as fh:
            text = fh.read()
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        text = mend_values(text)
        if '/layout' in os.path.dirname(p):
            text = re.sub(r'"@id/', '"@+id/', text)
        with open(out, 'w', encoding='utf-8') as fh:
            fh.write(text)


def main():
    aars = sorted(f for f in os.listdir(os.path.join(TARGET, 'aar')) if f.endswith('.aar'))
    classes = os.path.join(TARGET, 'classes')
    res_root = os.path.join(TARGET, 'aar-res')
    stamp = os.path.join(res_root, '.done')
    libs = []  # (name, package, res dir)
    # the stamp names the AARs unpacked last time; another set unpacks them all again
    fresh = not os.path.exists(stamp) or open(stamp).read() != '\n'.join(aars)
    if fresh:
        shutil.rmtree(res_root, ignore_errors=True)
    for aar in aars:
        name = re.sub(r'-[0-9][0-9.]*(-[a-z0-9]+)?\.aar$', '', aar)
        with zipfile.ZipFile(os.path.join(TARGET, 'aar', aar)) as zf:
            if fresh or not os.path.isdir(classes):
                unpack_classes(aar, zf, classes)
            package = re.search(rb'package="([^"]+)"', zf.read('AndroidManifest.xml')).group(1).decode()
            if not any(n.startswith('res/') and not n.endswith('/') for n in zf.namelist()):
                continue
            res = os.path.join(res_root, name)
            if fresh:
                tmp = os.path.join(res_root, '.tmp', name)
                for n in zf.namelist():
                    if n.startswith('res/') and not n.endswith('/'):
                        zf.extract(n, tmp)
                copy_res(os.path.join(tmp, 'res'), res)
            libs.append((name, package, res))
    shutil.rmtree(os.path.join(res_root, '.tmp'), ignore_errors=True)
    if fresh:
        os.makedirs(res_root, exist_ok=True)
        with open(stamp, 'w') as fh:
            fh.write('\n'.join(aars))

    def rank(lib):
        n = lib[0]
        if n in FIRST:
            return (1, FIRST.index(n))
        if n in LAST:
            return (3, 0)
        return (0 if not n.startswith(('androidx', 'lifecycle', 'core', 'activity', 'fragment')) else 2, n)
    libs.sort(key=rank)

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-I', FRAMEWORK, '-M', MANIFEST, '-S', APP_RES]
    for _, _, res in libs:
        cmd += ['-S', res]
    if os.path.isdir(APP_ASSETS):
        cmd += ['-A', APP_ASSETS]
    cmd += ['-J', gen, '-F', apk]
    subprocess.run(cmd, check=True)

    r_path = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
    with open(r_path, encoding='utf-8') as fh:
        r = fh.read()
    r = r.replace('public static final class', 'public static class')
    if 'ColorStateListItem_lStar' in r and 'ColorStateListItem_android_lStar' not in r:
        m = re.search(r'public static int ColorStateListItem_lStar\s*=\s*(\d+);', r)
        r = r.replace(m.group(0), m.group(0) + '\n        public static int ColorStateListItem_android_lStar = %s;' % m.group(1))
    with open(r_path, 'w', encoding='utf-8') as fh:
        fh.write(r)
    kinds = re.findall(r'public static class (\w+) \{', r)
    for package in sorted({p for _, p, _ in libs} - {APP_PACKAGE}):
        body = ''.join('    public static class %s extends %s.R.%s {}\n' % (k, APP_PACKAGE, k) for k in kinds)
        out = os.path.join(gen, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'w', encoding='utf-8') as fh:
            fh.write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))

    cfg = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w', encoding='utf-8') as fh:
        fh.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                 % (MANIFEST, apk, APP_PACKAGE))


if __name__ == '__main__':
    main()
