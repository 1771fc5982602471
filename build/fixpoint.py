#!/usr/bin/env python3
"""Finds which Java files of a checkout compile, by javac to a fixed point.

usage: fixpoint.py [REPO] [--write-pom] [--errors FILE] [--kotlin]

--kotlin also tries the .kt files that the pom's exclude list names (by default they stay out).

REPO defaults to the current directory. Compiles every .java under src/main/java and stubs/
plus R (build/aapt.sh) against the pom's compile class path and the AARs' classes (both cached
under target/fixpoint; delete it after a dependency change). A first-commit file that fails is left out and the
compile runs again, until nothing fails. Files that are NOT of the first commit (new classes,
stubs) must compile: when one fails, it is reported as NEW-FAIL with its errors.

Prints:
  NOW-COMPILES  first-commit files in the pom's exclude list that now compile (progress)
  REGRESSION    first-commit files outside the exclude list that now fail
  NEW-FAIL      new files that fail
--write-pom rewrites the pom's exclude list to the files that fail (new files never go there).
--keep-newfail also lists new files that fail, under their own comment (classes written for a
  dependency loop that has not closed yet).
--drop-newfail deletes new files that fail (only for a scratch copy of the tree).
--errors FILE writes the first round's javac errors (all files) to FILE.
"""
import glob, os, re, subprocess, sys, tempfile, shutil

FIRST = "2622af38f884ce2a00f8385a87e476de0bd8c9e7"
args = [a for a in sys.argv[1:] if not a.startswith('--')]
repo = os.path.abspath(args[0] if args and not args[0].endswith('.txt') else '.')
write_pom = '--write-pom' in sys.argv
errfile = None
if '--errors' in sys.argv:
    errfile = os.path.abspath(sys.argv[sys.argv.index('--errors') + 1])
    if os.path.exists(errfile + '.kt'):
        os.remove(errfile + '.kt')
os.chdir(repo)
cache = os.path.abspath('target/fixpoint')
if not os.path.isdir(cache):
    os.makedirs(cache)
    subprocess.run(['mvn', '-q', '-B', 'initialize', 'dependency:build-classpath', '-DincludeScope=compile',
                    '-Dmdep.outputFile=' + os.path.join(cache, 'cp.txt')], check=True)
    for a in sorted(os.listdir('target/aar/main')):
        if a.endswith('.aar'):
            subprocess.run(f"unzip -qo -p target/aar/main/{a} classes.jar > {cache}/c.jar && unzip -qo {cache}/c.jar -d {cache}/aar-classes",
                           shell=True, check=True)
    m2 = os.path.expanduser('~/.m2/repository/org/jetbrains')
    kv = re.search(r'<kotlin.version>([^<]+)<', open('pom.xml').read()).group(1)
    subprocess.run(['mvn', '-q', '-B', 'dependency:get', f'-Dartifact=org.jetbrains.kotlin:kotlin-compiler:{kv}'], check=True)
    kjars = [f'kotlin/kotlin-compiler/{kv}/kotlin-compiler-{kv}.jar', f'kotlin/kotlin-stdlib/{kv}/kotlin-stdlib-{kv}.jar',
             f'kotlin/kotlin-script-runtime/{kv}/kotlin-script-runtime-{kv}.jar',
             f'kotlin/kotlin-daemon-embeddable/{kv}/kotlin-daemon-embeddable-{kv}.jar', 'annotations/13.0/annotations-13.0.jar']
    extra = [sorted(glob.glob(f'{m2}/{g}'))[-1] for g in ('kotlin/kotlin-reflect/*/*.jar', 'intellij/deps/trove4j/*/*.jar',
                                                             'kotlinx/kotlinx-coroutines-core-jvm/*/*.jar')]
    open(os.path.join(cache, 'kotlinc-cp.txt'), 'w').write(':'.join([os.path.join(m2, j) for j in kjars] + extra))

out = tempfile.mkdtemp()
rdir = os.path.join(out, 'r')
os.makedirs(rdir, exist_ok=True)
subprocess.run(['bash', 'build/aapt.sh', rdir, os.path.join(out, 'res.ap_'), 'target/aar/main'], check=True)

first = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', FIRST], capture_output=True, text=True).stdout.split())
# a file renamed or split off from a first-commit file counts as one: most of its lines stand in the first commit
first_lines = set(l.strip() for l in subprocess.run(['git', 'grep', '-h', '-e', '.', FIRST, '--', 'src'], capture_output=True,
                                                    text=True).stdout.splitlines() if len(l.strip()) > 15)


def derived(f):
    try:
        ls = [l.strip() for l in open(f, encoding='utf-8', errors='replace') if len(l.strip()) > 15]
    except OSError:
        return False
    return len(ls) >= 5 and sum(l in first_lines for l in ls) >= 0.8 * len(ls)

files = sorted(subprocess.run("find src/main/java stubs -name '*.java' 2>/dev/null", shell=True,
                              capture_output=True, text=True).stdout.split())
renamed = set(f for f in files if f not in first and derived(f))
first |= renamed
files += sorted(subprocess.run(f"find {rdir} -name '*.java'", shell=True, capture_output=True, text=True).stdout.split())
pom = open('pom.xml').read()
pom_ex = set('src/main/java/' + e for e in re.findall(r'<exclude>([^<]+)</exclude>', pom))
cp = open(os.path.join(cache, 'cp.txt')).read().strip() + ':' + os.path.join(cache, 'aar-classes')
excluded = set(f for f in files if re.search(r'\.\d+\.java$', f))
initially_excluded = set(excluded)
kts = sorted(subprocess.run("find src/main/java stubs -name '*.kt' 2>/dev/null", shell=True, capture_output=True, text=True).stdout.split())
kcp = open(os.path.join(cache, 'kotlinc-cp.txt')).read().strip()
kout = os.path.join(out, 'k')
kdropped = set(f for f in kts if 'src/main/java/' + f.split('src/main/java/')[-1] in pom_ex and '--kotlin' not in sys.argv)
kstate = None


def kotlin(java_in):
    # compiles the .kt files still in, against the Java files still in; drops .kt files that fail
    global kstate
    key = (frozenset(java_in), frozenset(kdropped))
    if kstate == key:
        return False
    changed = False
    while True:
        kin = [k for k in kts if k not in kdropped]
        shutil.rmtree(kout, ignore_errors=True)
        if not kin:
            break
        jroot = os.path.join(out, 'jroot')
        shutil.rmtree(jroot, ignore_errors=True)
        for f in java_in:
            rel = f.split('/java/', 1)[-1] if '/java/' in f else os.path.relpath(f, rdir if f.startswith(rdir) else 'stubs')
            dst = os.path.join(jroot, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.symlink(os.path.abspath(f), dst)
        r = subprocess.run(['java', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib', '-no-reflect',
                            '-jvm-target', '17', '-cp', cp, '-d', kout, '-Xjava-source-roots=' + jroot] + kin,
                           capture_output=True, text=True)
        bad = set(m.group(1) for m in re.finditer(r'^(\S+\.kt):\d+:\d+: error:', r.stderr, re.M))
        if r.returncode != 0 and not bad:
            print(r.stderr[-3000:], file=sys.stderr)
            bad = set(kin)
        if not bad:
            break
        print(f'kotlin: {len(bad)} of {len(kin)} .kt files fail', file=sys.stderr, flush=True)
        if errfile:
            open(errfile + '.kt', 'a').write(f'### kotlin round {rnd}\n' + r.stderr)
        kdropped.update(bad)
        changed = True
    kstate = (frozenset(java_in), frozenset(kdropped))
    return changed


newfail = {}
rnd = 0
while True:
    rnd += 1
    todo = [f for f in files if f not in excluded]
    if kts:
        # Kotlin reads the Java sources for their signatures only, so it sees every Java file of the
        # tree (javac alone leaves out those whose bodies fail).
        kotlin([f for f in files if f not in initially_excluded])
    with open(os.path.join(out, 'args'), 'w') as fh:
        fh.write('\n'.join(todo))
    shutil.rmtree(os.path.join(out, 'c'), ignore_errors=True)
    r = subprocess.run(['javac', '--release', '17', '-proc:none', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '1000000',
                        '-XDshould-stop.ifError=FLOW', '-d', os.path.join(out, 'c'), '-cp', cp + ':' + kout, '@' + os.path.join(out, 'args')],
                       capture_output=True, text=True)
    if rnd == 1 and errfile:
        open(errfile, 'w').write(r.stderr)
    bad = {}
    cur = None
    for line in r.stderr.splitlines():
        m = re.match(r'^(\S+\.java):\d+: error:', line)
        if m:
            cur = m.group(1)
            bad.setdefault(cur, []).append(line)
        elif cur and not re.match(r'^\d+ errors?$', line):
            bad[cur].append(line)
    print(f'round {rnd}: {len(todo)} files, {len(bad)} fail', file=sys.stderr, flush=True)
    if not bad:
        if kts and kotlin([f for f in files if f not in initially_excluded]):
            continue
        break
    for f, lines in bad.items():
        if f not in first and not f.startswith(rdir):
            newfail.setdefault(f, lines)
            if '--drop-newfail' in sys.argv:
                os.remove(f)
    excluded |= set(bad)
shutil.rmtree(out, ignore_errors=True)
fails = set(f for f in excluded if f in first) | set(f for f in kdropped if f in first)
for f in sorted(pom_ex - fails):
    print('NOW-COMPILES', f)
for f in sorted(fails - pom_ex):
    print('RENAMED-FAIL' if f in renamed else 'REGRESSION', f)
for f, lines in sorted(newfail.items()):
    print('NEW-FAIL', f)
    for l in lines[:12]:
        print('   ', l)
print(f'first-commit java files compiling: {len([f for f in files if f in first and f not in excluded])}, failing: {len(fails)}')
if write_pom:
    keep = sorted(set(e.replace('src/main/java/', '') for e in fails))
    block = '\n'.join(f'            <exclude>{e}</exclude>' for e in keep)
    if '--keep-newfail' in sys.argv and newfail:
        block += '\n            <!-- new classes written for a dependency loop that has not closed yet -->\n'
        block += '\n'.join(f'            <exclude>{e.replace("src/main/java/", "").replace("stubs/", "")}</exclude>' for e in sorted(newfail))
    pom = re.sub(r'(<excludes>\n)(?:.*\n)*?(\s*</excludes>)', lambda m: m.group(1) + block + '\n' + m.group(2), pom, count=1)
    if '--kotlin' in sys.argv:
        kin = '\n'.join(f'                <sourceDir>${{project.basedir}}/{k}</sourceDir>' for k in kts if k not in kdropped)
        pom = re.sub(r'(<sourceDirs>\n)(?:.*\n)*?(\s*</sourceDirs>)', lambda m: m.group(1) + (kin + '\n' if kin else '') + m.group(2), pom, count=1)
    open('pom.xml', 'w').write(pom)
    print('pom exclude list:', len(keep))
