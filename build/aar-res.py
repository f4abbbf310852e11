#!/usr/bin/env python3
"""The AARs' resources for Debian's aapt (Android 10), and R for each library package.

  aar-res.py prepare AAR_DIR OUT_DIR FRAMEWORK_APK EARLIER_RES...
      Copies each AAR_DIR/<artifact>/res to OUT_DIR/<artifact>, less what this aapt can't read:
      the folders for Android 11 and later (-v30 ...); attributes and references of the framework
      that it doesn't know (android:lStar: a styleable's one becomes the app's attribute
      android_lStar, so that the field keeps its name); <macro> (its uses take its value); <id>
      and <dimen>x%</dimen> (written as items); inline <aapt:attr> resources (moved to files of
      their own, as aapt2 does); and what an earlier folder already defines (the app's own
      resources and earlier libraries win; styleables of one name are merged).
      Writes OUT_DIR/args.txt (the -S arguments) and OUT_DIR/packages.txt. Skipped when OUT_DIR
      is newer than every file of AAR_DIR, EARLIER_RES and this script.
  aar-res.py r AAR_DIR OUT_DIR APP_R_JAVA R_SRC
      Writes R_SRC/<package>/R.java for each library package: the fields its R.txt names, with the
      values of the app's R.
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

ANDROID = "http://schemas.android.com/apk/res/android"
AAPT = "http://schemas.android.com/aapt"
REF = re.compile(r"[@?]\+?\*?android:(?:(\w+)/)?([\w.]+)")
ELEMENT = re.compile(r"<([\w-]+)\b([^>]*?)(/>|>(.*?)</\1\s*>)", re.S)
XML_ATTR = re.compile(r"\s(\w+):(\w+)\s*=\s*\"([^\"]*)\"")
MACRO_USE = re.compile(r"@macro/(\w+)")
FRAMEWORK_API = 29  # Debian's framework-res.apk: Android 10
ARRAYS = {"string-array", "integer-array", "array"}
for prefix, uri in (("android", ANDROID), ("aapt", AAPT), ("app", "http://schemas.android.com/apk/res-auto"),
                    ("tools", "http://schemas.android.com/tools")):
    ET.register_namespace(prefix, uri)


def attr_of(attrs, key):
    m = re.search(r"\b%s=\"([^\"]*)\"" % key, attrs)
    return m.group(1) if m else None


class Filter:
    def __init__(self, framework):
        out = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, text=True).stdout
        self.fw = set(re.findall(r"android:(\w+/[\w.]+):", out))
        self.files = set()   # (folder, name) of file resources
        self.values = set()  # (folder, type, name) of values
        self.attrs = set()   # attributes with a definition
        self.macros = {}
        self.styleables = {}  # (folder, styleable, name): the bodies of the libraries' styleables of that name

    def known(self, typ, name):
        return typ + "/" + name in self.fw

    def bad_ref(self, text):
        return any(not self.known(t or "attr", n) for t, n in REF.findall(text or ""))

    def unknown_item(self, attrs, body):
        name = attr_of(attrs, "name") or ""
        return (name.startswith("android:") and not self.known("attr", name[8:])) or self.bad_ref(body)

    def unmacro(self, text):
        for _ in range(10):
            text, n = MACRO_USE.subn(lambda m: self.macros[m.group(1)], text)
            if not n:
                break
        return text

    # values ------------------------------------------------------------------------------------
    def elements(self, text):
        text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
        head = re.search(r"<resources\b[^>]*>", text)
        if not head or head.group(0).endswith("/>"):
            return "<resources>", []
        body = text[head.end():text.rfind("</resources>")]
        return head.group(0), ELEMENT.findall(body)

    @staticmethod
    def kind(tag, attrs):
        if tag == "item":
            return attr_of(attrs, "type")
        if tag == "declare-styleable":
            return "styleable"
        return "array" if tag in ARRAYS else tag

    def learn(self, folder, text):
        for tag, attrs, _, body in self.elements(text)[1]:
            self.values.add((folder, self.kind(tag, attrs), attr_of(attrs, "name")))
            for a in ([attrs] if tag == "attr" else re.findall(r"<attr\b([^>]*?)/?>", body or "")):
                if "format=" in a or tag == "attr":
                    self.attrs.add(attr_of(a, "name"))

    def styleable(self, body):
        """Each attribute once; a framework attribute that aapt lacks becomes one of the app's own,
        so that its field keeps the name (Styleable_android_x)."""
        children, out = {}, []
        for m in ELEMENT.finditer(body):
            name, defines = attr_of(m.group(2), "name"), "format=" in m.group(2) or m.group(4)
            if m.group(1) == "attr" and (name not in children or defines):
                children[name] = m.group(0) if defines or name not in children else children[name]
        for name, element in children.items():
            defines = "format=" in element or element.endswith("</attr>")
            if name.startswith("android:"):
                defines = not self.known("attr", name[8:])
                if defines:
                    name = "android_" + name[8:]
                    element = '<attr name="%s" format="float"/>' % name
            if defines and name not in self.attrs:
                self.attrs.add(name)
                out.append(element)
            else:
                out.append('<attr name="%s"/>' % name)
        return "\n        " + "\n        ".join(out) + "\n    "

    def values_file(self, folder, text):
        head, elements = self.elements(self.unmacro(text))
        out = []
        for tag, attrs, _, body in elements:
            if tag in ("macro", "eat-comment"):
                continue
            if tag == "id" or (tag == "dimen" and body.strip().endswith("%")):
                tag, attrs = "item", ' type="%s"' % tag + attrs  # aapt takes these as items only
            key = (folder, self.kind(tag, attrs), attr_of(attrs, "name"))
            if key in self.values:
                continue
            if tag == "attr":
                if key[2] in self.attrs:
                    continue
                self.attrs.add(key[2])
            if tag == "style":
                if self.bad_ref(attr_of(attrs, "parent")):
                    continue
                body = "".join(
                    "\n        " + m.group(0) for m in ELEMENT.finditer(body or "")
                    if not self.unknown_item(m.group(2), m.group(4)))
                body += "\n    "
            elif tag == "declare-styleable":
                body = self.styleable("".join(self.styleables.get(key, [body])))
            elif self.unknown_item(attrs, body):
                continue
            self.values.add(key)
            out.append("<%s%s>%s</%s>" % (tag, attrs, body, tag) if body else "<%s%s/>" % (tag, attrs))
        return '<?xml version="1.0" encoding="utf-8"?>\n%s\n    %s\n</resources>\n' % (head, "\n    ".join(out))

    # other XML files ---------------------------------------------------------------------------
    def xml_file(self, text):
        """None where the file names a framework resource that aapt lacks (the folder's other
        qualifiers or the values then give the resource)."""
        text = self.unmacro(text)
        if self.bad_ref(" ".join(v for _, _, v in XML_ATTR.findall(text))):
            return None
        text = text.replace('"@id/', '"@+id/')  # aapt wants ids before their uses
        return XML_ATTR.sub(lambda m: "" if m.group(1) == "android" and not self.known("attr", m.group(2))
                            else m.group(0), text)

    def inline(self, path, folder):
        """aapt2's <aapt:attr name="X"> children: each one a file of its own, named by X on the parent."""
        tree = ET.parse(path)
        base = os.path.basename(path).split(".")[0]
        made = []
        for parent in list(tree.iter()):
            for child in list(parent):
                if child.tag != "{%s}attr" % AAPT:
                    continue
                name = child.get("name")
                name = "{%s}%s" % (ANDROID, name[8:]) if name.startswith("android:") else name
                inner = "%s__%d" % (base, len(made))
                made.append(os.path.join(os.path.dirname(path), inner + ".xml"))
                ET.ElementTree(child[0]).write(made[-1], encoding="utf-8", xml_declaration=True)
                self.files.add((folder, inner))
                parent.remove(child)
                parent.set(name, "@%s/%s" % (folder.split("-")[0], inner))
        tree.write(path, encoding="utf-8", xml_declaration=True)
        for inner in made:
            self.inline(inner, folder)


def walk(res):
    for folder in sorted(os.listdir(res)):
        if int((re.search(r"-v(\d+)$", folder) or [0, 0])[1]) > FRAMEWORK_API:
            continue
        for f in sorted(os.listdir(os.path.join(res, folder))):
            yield folder, f, os.path.join(res, folder, f)


def read(path):
    with open(path, encoding="utf-8") as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def newest(*paths):
    return max(os.path.getmtime(os.path.join(d, f)) for p in paths for d, _, fs in os.walk(p) for f in fs + ["."])


def prepare(aar_dir, out_dir, framework, *earlier):
    if os.path.isdir(out_dir) and os.path.getmtime(out_dir) >= max(newest(aar_dir, *earlier), os.path.getmtime(__file__)):
        return
    flt = Filter(framework)
    libs = [a for a in sorted(os.listdir(aar_dir)) if os.path.isdir(os.path.join(aar_dir, a, "res"))]
    for res in earlier:
        for folder, f, path in walk(res):
            if folder.split("-")[0] == "values":
                flt.learn(folder, read(path))
            else:
                flt.files.add((folder, f.split(".")[0]))
    for a in libs:
        for folder, f, path in walk(os.path.join(aar_dir, a, "res")):
            if folder.split("-")[0] == "values":
                for tag, attrs, _, body in flt.elements(read(path))[1]:
                    if tag == "macro":
                        flt.macros[attr_of(attrs, "name")] = body.strip()
                    elif tag == "declare-styleable":
                        flt.styleables.setdefault((folder, "styleable", attr_of(attrs, "name")), []).append(body)
    tmp = out_dir + ".tmp"
    shutil.rmtree(tmp, ignore_errors=True)
    args, packages = [], []
    for a in libs:
        out = os.path.join(tmp, a)
        for folder, f, path in walk(os.path.join(aar_dir, a, "res")):
            target = os.path.join(out, folder, f)
            if folder.split("-")[0] == "values":
                write(target, flt.values_file(folder, read(path)))
                continue
            key = (folder, f.split(".")[0])
            if key in flt.files:
                continue
            flt.files.add(key)
            if f.endswith(".xml"):
                text = flt.xml_file(read(path))
                if text is None:
                    continue
                write(target, text)
                if "aapt:attr" in read(target):
                    flt.inline(target, folder)
            else:
                os.makedirs(os.path.dirname(target), exist_ok=True)
                shutil.copyfile(path, target)
        if os.path.isdir(out):
            args.append("-S " + os.path.join(os.path.abspath(out_dir), a))
    for a in sorted(os.listdir(aar_dir)):
        rtxt, manifest = os.path.join(aar_dir, a, "R.txt"), os.path.join(aar_dir, a, "AndroidManifest.xml")
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) and os.path.isfile(manifest):
            packages.append("%s %s" % (a, re.search(r"package=\"([\w.]+)\"", read(manifest)).group(1)))
    write(os.path.join(tmp, "args.txt"), " ".join(args))
    write(os.path.join(tmp, "packages.txt"), "\n".join(packages) + "\n")
    shutil.rmtree(out_dir, ignore_errors=True)
    os.rename(tmp, out_dir)


def r(aar_dir, out_dir, app_r, r_src):
    fields = {}
    for cls, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", read(app_r), re.S):
        for m in re.finditer(r"public static final int(\[\])? (\w+)\s*=\s*(\{[^}]*\}|[^;]+);", body):
            fields[(cls, m.group(2))] = "        " + m.group(0)
    wanted = {}
    for line in read(os.path.join(out_dir, "packages.txt")).splitlines():
        artifact, package = line.split()
        names = wanted.setdefault(package, set())
        for entry in read(os.path.join(aar_dir, artifact, "R.txt")).splitlines():
            parts = entry.split()
            names.add((parts[1], parts[2]))
    missing = 0
    for package, names in sorted(wanted.items()):
        classes = {}
        for key in sorted(names):
            if key in fields:
                classes.setdefault(key[0], []).append(fields[key])
            else:
                missing += 1
        text = "/* R of the library %s: the fields of its R.txt, values of the app's R (build/aar-res.py) */\n" \
               "package %s;\n\npublic final class R {\n" % (package, package)
        for cls in sorted(classes):
            text += "    public static final class %s {\n%s\n    }\n" % (cls, "\n".join(classes[cls]))
        write(os.path.join(r_src, *package.split("."), "R.java"), text + "}\n")
    if missing:
        print("aar-res: %d fields of the libraries' R.txt have no resource" % missing)


if __name__ == "__main__":
    {"prepare": prepare, "r": r}[sys.argv[1]](*sys.argv[2:])
