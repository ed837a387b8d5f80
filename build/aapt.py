#!/usr/bin/env python3
"""Build step run by Maven at generate-sources: unpacks the AARs, links the app's and the
libraries' resources with Debian's aapt (making R) and writes Robolectric's test config."""
import glob, os, re, subprocess, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
unpacked = os.path.join(target, "aar-unpacked")
TEST_ONLY = ("monitor-", "espresso-")


def rewrite(path, pairs):
    text = open(path, encoding="utf-8").read()
    new = text
    for old, repl in pairs:
        new = re.sub(old, repl, new)
    if new != text:
        open(path, "w", encoding="utf-8").write(new)


res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jar = os.path.join(out, "classes.jar")
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            z.extractall(test_classes if name.startswith(TEST_ONLY) else classes)
    res = os.path.join(out, "res")
    if name.startswith(TEST_ONLY) or not os.path.isdir(res) or not os.listdir(res):
        continue
    # aapt v1 rejects these aapt2-only forms.
    for values in glob.glob(os.path.join(res, "values*", "*.xml")):
        rewrite(values, [(r"<id name=", '<item type="id" name='),
                         (r'<attr format="[^"]*" name="android:', '<attr name="android:')])
    for layout in glob.glob(os.path.join(res, "layout*", "*.xml")):
        rewrite(layout, [(r'"@id/', '"@+id/')])
    res_dirs.append(res)
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

platform = glob.glob(os.path.join(target, "platform", "android-all-*.jar"))[0]
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
       "-S", os.path.join(root, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["--extra-packages", ":".join(sorted(set(packages))), "-I", platform,
        "-J", gen, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)

config = os.path.join(test_classes, "com/android/tools/test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, "w") as f:
    f.write(f"android_resource_apk={os.path.join(target, 'resources.ap_')}\n"
            f"android_merged_manifest={os.path.join(root, 'src/main/AndroidManifest.xml')}\n"
            "android_custom_package=com.velmeza.eanexus\n")
