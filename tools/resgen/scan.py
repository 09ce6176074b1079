"""Source scanning for resgen: comment/string stripping, class and method blocks, R references,
view look-ups with their cast types, and the layout each look-up belongs to."""
import os
import re
from collections import defaultdict

APP_PKG = 'com.veldania'
R_TYPES = ('anim', 'array', 'attr', 'bool', 'color', 'dimen', 'drawable', 'id', 'integer', 'layout',
           'menu', 'mipmap', 'plurals', 'raw', 'string', 'style', 'styleable', 'xml', 'font', 'animator')

JAVA_KEYWORDS = {'if', 'for', 'while', 'switch', 'catch', 'synchronized', 'new', 'return', 'super', 'this',
                 'try', 'else', 'do', 'when', 'throw', 'assert', 'finally'}


# ---------------------------------------------------------------------------------------------
# stripping
def strip_source(text, kotlin):
    """Returns (code, literals): code has comments blanked and string/char contents blanked
    (quotes kept, newlines kept, so offsets match text); literals is a list of (start, end, value)
    for string literals (start/end are the offsets of the contents)."""
    out = list(text)
    lits = []
    n = len(text)
    i = 0

    def blank(a, b):
        for k in range(a, b):
            if out[k] != '\n':
                out[k] = ' '

    def skip_string(i, raw):
        # i at first char after the opening quote(s); returns index after the closing quote(s)
        start = i
        segs = []
        seg_start = i
        while i < n:
            c = text[i]
            if raw:
                if text.startswith('"""', i):
                    segs.append((seg_start, i))
                    lits.append((start, i, text[start:i]))
                    for a, b in segs:
                        blank(a, b)
                    return i + 3
            else:
                if c == '\\':
                    i += 2
                    continue
                if c == '"':
                    segs.append((seg_start, i))
                    lits.append((start, i, text[start:i]))
                    for a, b in segs:
                        blank(a, b)
                    return i + 1
                if c == '\n' and not kotlin:
                    break
            if kotlin and c == '$' and i + 1 < n and text[i + 1] == '{':
                segs.append((seg_start, i))
                j = skip_code(i + 2, stop_at_brace=True)
                seg_start = j
                i = j
                continue
            i += 1
        segs.append((seg_start, min(i, n)))
        lits.append((start, min(i, n), text[start:min(i, n)]))
        for a, b in segs:
            blank(a, b)
        return i

    def skip_code(i, stop_at_brace=False):
        depth = 0
        while i < n:
            c = text[i]
            if c == '/' and i + 1 < n and text[i + 1] == '/':
                j = text.find('\n', i)
                j = n if j < 0 else j
                blank(i, j)
                i = j
                continue
            if c == '/' and i + 1 < n and text[i + 1] == '*':
                j = text.find('*/', i + 2)
                j = n if j < 0 else j + 2
                blank(i, j)
                i = j
                continue
            if c == '"':
                if kotlin and text.startswith('"""', i):
                    i = skip_string(i + 3, True)
                else:
                    i = skip_string(i + 1, False)
                continue
            if c == "'":
                # char literal: 'x', '\n', '\u0000'
                m = re.match(r"'(\\u[0-9a-fA-F]{4}|\\.|[^'\\\n])'", text[i:i + 8])
                if m:
                    blank(i + 1, i + len(m.group(0)) - 1)
                    i += len(m.group(0))
                    continue
                i += 1
                continue
            if stop_at_brace:
                if c == '{':
                    depth += 1
                elif c == '}':
                    if depth == 0:
                        return i + 1
                    depth -= 1
            i += 1
        return i

    skip_code(0)
    return ''.join(out), lits


# ---------------------------------------------------------------------------------------------
class Block:
    __slots__ = ('start', 'end', 'header', 'parent', 'kind', 'name', 'children', 'cls')

    def __init__(self, start, header, parent):
        self.start, self.end, self.header, self.parent = start, None, header, parent
        self.kind, self.name, self.children, self.cls = 'block', None, [], None


CLASS_RE = re.compile(r'(?<![.\w])(class|interface|object|enum)\s+(?:class\s+)?([A-Za-z_]\w*)')
ANNOT_RE = re.compile(r'@[\w.]+(?:\s*\([^()]*(?:\([^()]*\)[^()]*)*\))?')


class SourceFile:
    def __init__(self, root, rel):
        self.rel = rel
        self.path = os.path.join(root, rel)
        with open(self.path, encoding='utf-8', errors='replace') as f:
            self.text = f.read()
        self.kotlin = rel.endswith('.kt')
        self.code, self.literals = strip_source(self.text, self.kotlin)
        m = re.search(r'^\s*package\s+([\w.]+)', self.code, re.M)
        self.package = m.group(1) if m else ''
        self.imports = {}
        self.wild = []
        self.foreign_r = False
        for m in re.finditer(r'^\s*import\s+(static\s+)?([\w.]+)(\.\*)?(?:\s+as\s+(\w+))?\s*;?\s*$', self.code, re.M):
            name = m.group(2)
            if m.group(3):
                self.wild.append(name)
            else:
                simple = m.group(4) or name.rsplit('.', 1)[-1]
                self.imports[simple] = name
        r_imp = self.imports.get('R')
        if r_imp and r_imp != APP_PKG + '.R':
            self.foreign_r = True
        self.line_starts = [0] + [m.end() for m in re.finditer('\n', self.text)]
        self._blocks()

    def line_of(self, pos):
        import bisect
        return bisect.bisect_right(self.line_starts, pos)

    # -- blocks ----------------------------------------------------------------------------
    def _blocks(self):
        code = self.code
        root = Block(0, '', None)
        root.kind = 'file'
        root.end = len(code)
        stack = [root]
        boundary = 0
        self.blocks = []
        for m in re.finditer(r'[{};]', code):
            c = m.group(0)
            p = m.start()
            if c == '{':
                b = Block(p, code[boundary:p], stack[-1])
                stack[-1].children.append(b)
                stack.append(b)
                self.blocks.append(b)
            elif c == '}':
                if len(stack) > 1:
                    stack[-1].end = p
                    stack.pop()
            boundary = p + 1
        for b in stack[1:]:
            b.end = len(code)
        self.root = root
        self.classes = []
        self._classify(root, None)

    def _classify(self, blk, cls):
        for b in blk.children:
            h = b.header
            hs = ANNOT_RE.sub(' ', h)
            kind = 'block'
            cm = None
            for cm_ in CLASS_RE.finditer(hs):
                cm = cm_
            if cm and is_class_header(hs[cm.end():]):
                kind = 'class'
            if kind == 'class':
                b.kind = 'class'
                b.name = cm.group(2)
                b.cls = b
                b.header = hs[cm.start():]
                self.classes.append(b)
                self._classify(b, b)
                continue
            if re.search(r'(?<![.\w])companion\s+object\s*$', hs.strip()) or \
                    re.search(r'(?<![.\w])companion\s+object\b', hs):
                b.kind = 'companion'
                b.cls = cls
                self._classify(b, cls)
                continue
            if blk.kind in ('class', 'companion', 'file'):
                # member block of a class (or top-level function)
                name = None
                km = None
                for km_ in re.finditer(r'\bfun\s+(?:<[^>]*>\s*)?(?:[\w.]+\.)?(\w+)\s*\(', hs):
                    km = km_
                if km:
                    name = km.group(1)
                elif re.search(r'\binit\s*$', hs):
                    name = '<init>'
                elif re.search(r'\bstatic\s*$', hs):
                    name = '<static>'
                else:
                    # Java: first identifier followed by '(' that is not a keyword
                    seg = hs.split('=')[0] if '=' in hs and '(' not in hs.split('=')[0] else hs
                    for mm in re.finditer(r'(\w+)\s*\(', seg):
                        if mm.group(1) not in JAVA_KEYWORDS:
                            name = mm.group(1)
                            break
                b.kind = 'method'
                b.name = name or '<block>'
                b.cls = cls
                self._mark(b, cls)
            else:
                b.cls = cls
                self._classify(b, cls)

    def _mark(self, blk, cls):
        """Inside a method: nested class declarations still count as classes."""
        for b in blk.children:
            hs = ANNOT_RE.sub(' ', b.header)
            cm = None
            for cm_ in CLASS_RE.finditer(hs):
                cm = cm_
            if cm and is_class_header(hs[cm.end():]):
                b.kind = 'class'
                b.name = cm.group(2)
                b.cls = b
                b.header = hs[cm.start():]
                self.classes.append(b)
                self._classify(b, b)
            else:
                b.cls = cls
                self._mark(b, cls)

    def innermost(self, pos):
        blk = self.root
        while True:
            nxt = None
            for c in blk.children:
                if c.start <= pos <= c.end:
                    nxt = c
                    break
            if nxt is None:
                return blk
            blk = nxt

    def method_of(self, pos):
        """(method block or class/file block) that owns pos."""
        b = self.innermost(pos)
        while b.kind not in ('method', 'class', 'file'):
            b = b.parent
        return b

    def class_of(self, pos):
        b = self.innermost(pos)
        while b.kind not in ('class', 'file'):
            b = b.parent
        return b if b.kind == 'class' else None

    def supertypes(self, cls):
        h = cls.header
        names = []
        if self.kotlin:
            # strip the primary constructor
            m = re.match(r'(?:class|interface|object|enum)\s+(?:class\s+)?\w+\s*(?:<[^{]*?>)?', h)
            rest = h[m.end():] if m else h
            if rest.lstrip().startswith('(') or re.match(r'\s*(?:private|internal|public|protected)?\s*(?:@\w+\s*)*constructor', rest):
                depth = 0
                k = rest.find('(')
                for j in range(k, len(rest)):
                    if rest[j] == '(':
                        depth += 1
                    elif rest[j] == ')':
                        depth -= 1
                        if depth == 0:
                            rest = rest[j + 1:]
                            break
            m2 = re.match(r'\s*:\s*(.*)', rest, re.S)
            if m2:
                for part in split_top(m2.group(1)):
                    mm = re.match(r'\s*([\w.]+)', part)
                    if mm:
                        names.append(mm.group(1))
        else:
            m = re.search(r'\bextends\s+([\w.]+)', h)
            if m:
                names.append(m.group(1))
            m = re.search(r'\bimplements\s+([^{]*)', h)
            if m:
                for part in split_top(m.group(1)):
                    mm = re.match(r'\s*([\w.]+)', part)
                    if mm:
                        names.append(mm.group(1))
        return names


def is_class_header(rest):
    """rest: header text after 'class Name'. False when it holds a body-less declaration followed
    by something else (a fun, an assignment, an anonymous class)."""
    flat, depth = [], 0
    for c in rest:
        if c == '(':
            depth += 1
        elif c == ')':
            depth -= 1
        elif depth == 0:
            flat.append(c)
    flat = ''.join(flat)
    return not re.search(r'=|\bnew\s|\bfun\s|\bval\s|\bvar\s|\breturn\b|;', flat)


def split_top(s):
    parts, depth, cur = [], 0, []
    for c in s:
        if c in '(<[':
            depth += 1
        elif c in ')>]':
            depth -= 1
        if c == ',' and depth == 0:
            parts.append(''.join(cur))
            cur = []
        else:
            cur.append(c)
    if cur:
        parts.append(''.join(cur))
    return parts


# ---------------------------------------------------------------------------------------------
def load_sources(java_root):
    base = os.path.join(java_root, *APP_PKG.split('.'))
    files = []
    for dp, dn, fn in os.walk(base):
        dn.sort()
        for f in sorted(fn):
            if f.endswith('.java') or f.endswith('.kt'):
                rel = os.path.relpath(os.path.join(dp, f), java_root)
                files.append(SourceFile(java_root, rel))
    files.sort(key=lambda s: s.rel)
    return files


R_REF_RE = re.compile(r'(?<![\w.])R\s*\.\s*(%s)\s*\.\s*([A-Za-z_]\w*)' % '|'.join(R_TYPES))
R_REF_FQ_RE = re.compile(r'(?<![\w])com\.veldania\.R\s*\.\s*(%s)\s*\.\s*([A-Za-z_]\w*)' % '|'.join(R_TYPES))


def r_refs(src):
    """[(type, name, pos)] for the app's R in src (plain R only when R is the app's)."""
    refs = []
    for m in R_REF_FQ_RE.finditer(src.code):
        refs.append((m.group(1), m.group(2), m.start()))
    if not src.foreign_r:
        for m in R_REF_RE.finditer(src.code):
            if src.code[max(0, m.start() - 12):m.start()].endswith('com.veldania.'):
                continue
            refs.append((m.group(1), m.group(2), m.start()))
    refs.sort(key=lambda r: r[2])
    return refs


# ---------------------------------------------------------------------------------------------
def matching_paren_back(code, pos):
    """pos at ')': index of its '('."""
    depth = 0
    for k in range(pos, -1, -1):
        c = code[k]
        if c == ')':
            depth += 1
        elif c == '(':
            depth -= 1
            if depth == 0:
                return k
    return -1


def matching_paren_fwd(code, pos):
    depth = 0
    for k in range(pos, len(code)):
        c = code[k]
        if c == '(':
            depth += 1
        elif c == ')':
            depth -= 1
            if depth == 0:
                return k
    return -1


def receiver_before(code, pos):
    """Expression text ending just before pos (pos is the '.' before a call, or the call name);
    returns (start, text)."""
    k = pos
    while k > 0 and code[k - 1] in ' \t\n':
        k -= 1
    end = k
    while k > 0:
        c = code[k - 1]
        if c.isalnum() or c in '_.':
            k -= 1
        elif c in '?!' and k > 1 and code[k - 2] != '(':  # kotlin ?. !!
            k -= 1
        elif c == ')':
            if k < end and (code[k].isalnum() or code[k] == '_'):
                break  # "(Type)expr": a cast, not part of the receiver
            j = matching_paren_back(code, k - 1)
            if j < 0:
                break
            k = j
        elif c in ' \t\n':
            # allow whitespace before a '.' continuation
            j = k
            while j > 0 and code[j - 1] in ' \t\n':
                j -= 1
            if code[k] == '.' or (j > 0 and code[j - 1] == '.'):
                k = j
            else:
                break
        else:
            break
    # a leading cast "(Type)" is not part of the receiver
    return k, code[k:end].strip()


def enclosing_calls(code, pos, limit=400):
    """Names of the calls whose argument list contains pos (innermost first), with the position
    of the call name."""
    res = []
    depth = 0
    k = pos - 1
    lo = max(0, pos - limit)
    while k >= lo:
        c = code[k]
        if c == ')':
            depth += 1
        elif c == '(':
            if depth == 0:
                m = re.search(r'(?:new\s+)?([\w.]+)\s*(?:<[^<>()]*>)?\s*$', code[max(0, k - 120):k])
                if m:
                    res.append((m.group(1), k - (len(code[max(0, k - 120):k]) - m.start(1))))
                else:
                    res.append(('', k))
            else:
                depth -= 1
        elif c in ';{}' and depth == 0:
            break
        k -= 1
    return res


def statement_start(code, pos, kotlin=False):
    """Start of the statement holding pos (Kotlin: a line break ends a statement unless the line
    goes on)."""
    k = pos
    depth = 0
    while k > 0:
        c = code[k - 1]
        if c == ')':
            depth += 1
        elif c == '(':
            if depth > 0:
                depth -= 1
        elif c in ';{}' and depth == 0:
            break
        elif c == '\n' and kotlin and depth == 0:
            prev = code[:k - 1].rstrip()[-1:]
            nxt = code[k:pos].lstrip()[:2]
            if prev and prev not in '=(,.+-*/&|:?' and not nxt.startswith(('.', '?.', '?:', '&&', '||')):
                break
        k -= 1
    return k
