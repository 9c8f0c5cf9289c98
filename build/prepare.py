#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class paths
and makes the R classes and the resource APK with Debian's aapt.

Argument: the build directory (Maven's ${project.build.directory}). maven-dependency-plugin has
copied the AARs to <build>/aar-files/<artifact>.aar; they are unpacked to <build>/aars/<artifact>.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
build = os.path.abspath(sys.argv[1])
aars = os.path.join(build, "aars")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = {"monitor", "espresso-idling-resource"}  # test-scoped AARs: their classes go to the test class path only


def unpack_aars():
    for f in sorted(os.listdir(os.path.join(build, "aar-files"))):
        src, out = os.path.join(build, "aar-files", f), os.path.join(aars, f[:-4])
        if not os.path.isdir(out) or os.path.getmtime(out) < os.path.getmtime(src):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(out)


def extract_classes():
    """classes.jar and libs/*.jar of each AAR into <build>/aar-classes, then into target/classes
    (test-scoped AARs into test-classes), where the compiler and the tests find them."""
    stamp = os.path.join(build, "classes", "aar-classes.done")
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aars):
        return
    for name in sorted(os.listdir(aars)):
        test = name in TEST_ONLY
        out = os.path.join(build, "aar-test-classes" if test else "aar-classes")
        d = os.path.join(aars, name)
        jars = [os.path.join(d, "classes.jar")]
        libs = os.path.join(d, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(out, [e for e in z.namelist() if e.endswith(".class")])
    shutil.copytree(os.path.join(build, "aar-classes"), os.path.join(build, "classes"), dirs_exist_ok=True)
    shutil.copytree(os.path.join(build, "aar-test-classes"), os.path.join(build, "test-classes"), dirs_exist_ok=True)
    open(stamp, "w").close()


def sanitize(res):
    """Edits on copies of AAR res folders that the old aapt (API 29) needs."""
    for d in list(os.listdir(res)):
        m = re.search(r"-v(\d+)(-|$)", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    macros, fractions = {}, set()
    files = []
    for dirpath, _, names in os.walk(res):
        files += [os.path.join(dirpath, n) for n in names if n.endswith(".xml")]
    for f in files:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2)
        fractions.update(re.findall(r'<dimen name="([^"]+)">[-0-9.]+%</dimen>', open(f, encoding="utf-8").read()))
    for f in files:
        s = open(f, encoding="utf-8").read()
        t = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", s)
        t = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", t)
        t = re.sub(r'\s*android:lStar="[^"]*"', "", t)
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", t)
        t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], t)
        t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", t)
        t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", t)
        t = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', t)
        for name in fractions:
            t = t.replace("@dimen/" + name + "<", "@fraction/" + name + "<")
        if os.path.basename(os.path.dirname(f)).startswith("layout"):
            t = t.replace('"@id/', '"@+id/')
        if t != s:
            open(f, "w", encoding="utf-8").write(t)


SUPPORT_PREFIX = "v7_"


def sanitize_support(support, kept):
    """Edits on copies of the old support library's res that share the APK with androidx's, whose res win
    where names meet. An attr with enum or flag values that androidx declares too is only named (the old
    aapt refuses a second declaration). A file that androidx has too (drawable, color...) is dropped, so
    that no qualifier of it overrides androidx's; a layout, which names the support library's classes,
    is renamed with SUPPORT_PREFIX instead, and run_aapt points the support library's R at it. Answers
    the renamed names."""
    enums, files, renamed = set(), set(), set()
    attr = r'<attr (?:format="[^"]*" )?name="([^"]+)"(?: format="[^"]*")?>'
    for r in kept:
        for dirpath, _, names in os.walk(r):
            kind = os.path.basename(dirpath).split("-")[0]
            for n in names:
                if kind != "values":
                    files.add((kind, n.split(".")[0]))
                elif n.endswith(".xml"):
                    enums.update(re.findall(attr, open(os.path.join(dirpath, n), encoding="utf-8").read()))
    for r in support:
        for d in [d for d in os.listdir(r) if d.split("-")[0] != "values"]:
            for n in os.listdir(os.path.join(r, d)):
                if (d.split("-")[0], n.split(".")[0]) not in files:
                    continue
                if d.startswith("layout"):
                    renamed.add(n.split(".")[0])
                    os.rename(os.path.join(r, d, n), os.path.join(r, d, SUPPORT_PREFIX + n))
                else:
                    os.remove(os.path.join(r, d, n))
    for r in support:
        for dirpath, _, names in os.walk(r):
            for f in [os.path.join(dirpath, n) for n in names if n.endswith(".xml")]:
                s = open(f, encoding="utf-8").read()
                t = re.sub(attr + r".*?</attr>", lambda m: '<attr name="%s"/>' % m.group(1)
                           if m.group(1) in enums else m.group(0), s, flags=re.S)
                t = re.sub(r"@layout/(\w+)", lambda m: "@layout/" + (SUPPORT_PREFIX if m.group(1) in renamed else "")
                           + m.group(1), t)
                if t != s:
                    open(f, "w", encoding="utf-8").write(t)
    return renamed


def manifest_package(path):
    m = re.search(r'package="([^"]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def newest(paths):
    t = 0
    for p in paths:
        for dirpath, _, names in os.walk(p):
            for n in names:
                t = max(t, os.path.getmtime(os.path.join(dirpath, n)))
    return t


def run_aapt():
    manifest = os.path.join(root, "src/main/AndroidManifest.xml")
    app_res = os.path.join(root, "src/main/res")
    assets = os.path.join(root, "src/main/assets")
    gen = os.path.join(build, "generated-sources/r")
    apk = os.path.join(build, "resources.ap_")
    if os.path.exists(apk) and os.path.getmtime(apk) >= newest([app_res, assets, manifest, aars]):
        return
    lib_res, support, packages = [], [], []
    copies = os.path.join(build, "aar-res")
    shutil.rmtree(copies, ignore_errors=True)
    for name in sorted(os.listdir(aars)):
        d = os.path.join(aars, name)
        pkg = manifest_package(os.path.join(d, "AndroidManifest.xml"))
        if name in TEST_ONLY or not os.path.isdir(os.path.join(d, "res")) or not os.listdir(os.path.join(d, "res")) or not pkg:
            continue
        copy = os.path.join(copies, name)
        shutil.copytree(os.path.join(d, "res"), copy)
        sanitize(copy)
        # the old support library's res (uCrop's appcompat-v7) come last: androidx's win where names meet
        (support if pkg.startswith("android.support") else lib_res).append(copy)
        packages.append(pkg)
    renamed = sanitize_support(support, [app_res] + lib_res)
    lib_res += support
    packages.append("com.cyranor.video")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "-J", gen, "-M", manifest, "-S", app_res]
    for r in lib_res:
        cmd += ["-S", r]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--auto-add-overlay", "--extra-packages", ":".join(sorted(set(packages))),
            "-I", FRAMEWORK, "-F", apk]
    subprocess.run(cmd, check=True)
    # androidx.core reads ColorStateListItem_android_lStar, an API 31 attribute this aapt cannot
    # link; the library's own lStar attribute stands in for it.
    for dirpath, _, names in os.walk(gen):
        for n in names:
            f = os.path.join(dirpath, n)
            s = open(f, encoding="utf-8").read()
            t = re.sub(r"(public static final int ColorStateListItem_lStar = (\d+);)",
                       r"\1\n        public static final int ColorStateListItem_android_lStar = \2;", s)
            if t != s:
                open(f, "w", encoding="utf-8").write(t)
    # The support library's R points the names of its renamed layouts at its own copies.
    f = os.path.join(gen, "android/support/v7/appcompat/R.java")
    s = open(f, encoding="utf-8").read()
    head, layout, tail = re.split(r"(public static final class layout \{.*?\})", s, maxsplit=1, flags=re.S)
    for n in renamed:
        value = re.search(r"int %s%s=(0x[0-9a-f]+);" % (SUPPORT_PREFIX, n), layout).group(1)
        layout = re.sub(r"(int %s=)0x[0-9a-f]+;" % n, r"\g<1>%s;" % value, layout)
    open(f, "w", encoding="utf-8").write(head + layout + tail)
    # Robolectric finds the binary resources through this file on the test class path.
    cfg = os.path.join(build, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(cfg), exist_ok=True)
    with open(cfg, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ralneria.coolplay\n"
                % (manifest, apk))


unpack_aars()
extract_classes()
run_aapt()
