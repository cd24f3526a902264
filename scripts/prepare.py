#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), as Android's build tools would do it:
unpacks the AARs onto the class paths, links the resources with Debian's aapt into
target/resources.ap_ and R classes, and lays out target/src-main: every file under
src/main/java but those the pom lists as not built yet.

args: build dir, app package, framework-res.apk, all (true: build every file), the not-built list."""
import os, re, shutil, subprocess, sys, zipfile

T, pkg, framework, build_all = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4] == "true"
not_built = set(" ".join(sys.argv[5:]).split())


def unpack(aar_dir, classes):
    """Unzips each AAR once; its classes.jar and libs/*.jar go into `classes` on every build, so
    that no class of an earlier build, say of a file since put on the not-built list, is left there."""
    found = []
    for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        out = os.path.join(T, "aar", name[:-4])
        found.append(out)
        if not os.path.exists(out):
            zipfile.ZipFile(os.path.join(aar_dir, name)).extractall(out)
            fix_res(os.path.join(out, "res"))
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        jars += [os.path.join(libs, j) for j in os.listdir(libs)] if os.path.isdir(libs) else []
        for jar in jars:
            if os.path.exists(jar):
                zipfile.ZipFile(jar).extractall(classes)
    return found


def fix_res(res):
    """Rewrites the aapt2-only syntax of library resources that aapt v1 refuses."""
    for d, _, files in os.walk(res):
        values = os.path.basename(d).startswith("values")
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(d, f)
            s = open(p, encoding="utf-8").read()
            t = s
            if values:
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<attr [^>]*name="android:[^>]*>',
                           lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), t)
            else:
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def symbols(path):
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def library_r(aars, merged):
    """One small R class per library, from its own R.txt, with the merged ids."""
    gen = os.path.join(T, "generated-sources", "r")
    for out in aars:
        rtxt, manifest = os.path.join(out, "R.txt"), os.path.join(out, "AndroidManifest.xml")
        if not (os.path.exists(rtxt) and os.path.exists(manifest)):
            continue
        lib = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        if lib == pkg:
            continue
        types = {}
        for (kind, name) in symbols(rtxt):
            if (kind, name) in merged:
                types.setdefault(kind, []).append(name)
        if not types:
            continue
        lines = ["package %s;" % lib, "", "public final class R {"]
        for kind in sorted(types):
            lines.append("  public static final class %s {" % kind)
            for name in sorted(types[kind]):
                jtype, value = merged[(kind, name)]
                lines.append("    public static final %s %s = %s;" % (jtype, name, value.replace("{", "new int[] {") if jtype == "int[]" else value))
            lines.append("  }")
        lines.append("}")
        d = os.path.join(gen, *lib.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w", encoding="utf-8").write("\n".join(lines) + "\n")


def aapt(aars):
    gen, rdir = os.path.join(T, "generated-sources", "r"), os.path.join(T, "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(rdir, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", "src/main/AndroidManifest.xml", "-I", framework, "--custom-package", pkg,
           "--output-text-symbols", rdir, "-J", gen, "-F", os.path.join(T, "resources.ap_"),
           "-S", "src/main/res"]
    for out in aars:
        if os.path.isdir(os.path.join(out, "res")):
            cmd += ["-S", os.path.join(out, "res")]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    subprocess.run(cmd, check=True)
    library_r(aars, symbols(os.path.join(rdir, "R.txt")))


def sources():
    root, dest = os.path.join("src", "main", "java"), os.path.join(T, "src-main")
    shutil.rmtree(dest, ignore_errors=True)
    for d, _, files in os.walk(root):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), root)
            if build_all or rel not in not_built:
                os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
                os.symlink(os.path.abspath(os.path.join(d, f)), os.path.join(dest, rel))


for d in ("classes", "test-classes"):
    shutil.rmtree(os.path.join(T, d), ignore_errors=True)
main = unpack(os.path.join(T, "aars", "main"), os.path.join(T, "classes"))
main_names = {os.path.basename(p) for p in main}
test_dir = os.path.join(T, "aars", "test")
test_only = [n for n in os.listdir(test_dir) if n[:-4] not in main_names] if os.path.isdir(test_dir) else []
if test_only:
    stage = os.path.join(T, "aars", "test-only")
    shutil.rmtree(stage, ignore_errors=True)
    os.makedirs(stage)
    for n in test_only:
        shutil.copy(os.path.join(test_dir, n), stage)
    unpack(stage, os.path.join(T, "test-classes"))
aapt(main)
sources()
