#!/usr/bin/env python3
"""Recomputes the compile frontier: the pom's compiler excludes, i.e. the source files that do not
compile yet. Compiles src/main/java (and stubs/java) with javac against the Maven class path,
drops each file that has an error, and repeats until the rest compiles; then writes the list
between the FRONTIER markers of pom.xml (a folder whose files are all out is written as one line).

Run after `mvn -q generate-sources` (it needs target/generated-sources/r and target/classes):
    python3 tools/frontier.py            # rewrite pom.xml
    python3 tools/frontier.py --check    # only print what would be out
"""
import collections, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = 'src/main/java'
ALWAYS_OUT = {'com/obdera/chinaacc/phone/R.java'}
BEGIN = '<!-- COMPILE FRONTIER: files that do not compile yet (missing classes, members or resources); written by tools/frontier.py -->'
END = '<!-- END OF COMPILE FRONTIER -->'


def classpath():
    out = os.path.join(ROOT, 'target', 'cp.txt')
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + out,
                    '-Dmdep.includeScope=compile'], cwd=ROOT, check=True, stdout=subprocess.DEVNULL)
    jars = [j for j in open(out).read().strip().split(':') if j.endswith('.jar')]
    return ':'.join(jars + [os.path.join(ROOT, 'target', 'classes')])


def sources(folder):
    base = os.path.join(ROOT, folder)
    for d, _, names in os.walk(base):
        for n in names:
            if n.endswith('.java'):
                yield os.path.relpath(os.path.join(d, n), base)


def compile_errors(files, extra, cp):
    with tempfile.TemporaryDirectory() as out:
        args = os.path.join(out, 'args')
        with open(args, 'w') as f:
            f.write('\n'.join(files + extra))
        r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000',
                            '-d', out, '-cp', cp, '@' + args], cwd=ROOT, capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r'^(\S+\.java):\d+: error:', r.stderr, re.M):
        bad.add(os.path.normpath(m.group(1)))
    if r.returncode and not bad:
        sys.exit(r.stderr[-3000:])
    return bad


def group(out, every):
    """Folders whose every file is out become one 'folder/*.java' line."""
    by_dir = collections.defaultdict(set)
    for f in every:
        by_dir[os.path.dirname(f)].add(f)
    lines = []
    for d, fs in sorted(by_dir.items()):
        mine = fs & out
        if not mine:
            continue
        if mine == fs:
            lines.append(d + '/*.java')
        else:
            lines.extend(sorted(mine))
    return lines


def main():
    cp = classpath()
    every = sorted(f for f in sources(SRC) if f not in ALWAYS_OUT)
    extra = [os.path.join('target/generated-sources/r', f) for f in sources('target/generated-sources/r')]
    if os.path.isdir(os.path.join(ROOT, 'stubs/java')):
        extra += [os.path.join('stubs/java', f) for f in sources('stubs/java')]
    out = set()
    while True:
        rest = [os.path.join(SRC, f) for f in every if f not in out]
        bad = compile_errors(rest, extra, cp)
        outside = [b for b in bad if not b.startswith(SRC + '/')]
        if outside:
            sys.exit('errors outside src/main/java (fix them first): %s' % sorted(outside)[:20])
        if not bad:
            break
        out |= {os.path.relpath(b, SRC) for b in bad}
        print('%d files out' % len(out), file=sys.stderr)
    lines = group(out, every)
    print('%d of %d files compile; %d exclude lines' % (len(every) - len(out), len(every), len(lines)))
    if '--check' in sys.argv:
        print('\n'.join(lines))
        return
    pom = open(os.path.join(ROOT, 'pom.xml')).read()
    i, j = pom.index(BEGIN) + len(BEGIN), pom.index(END)
    indent = '\n            '
    body = ''.join(indent + '<exclude>%s</exclude>' % l for l in lines)
    open(os.path.join(ROOT, 'pom.xml'), 'w').write(pom[:i] + body + indent + pom[j:])


main()
