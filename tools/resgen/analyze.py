"""Builds resgen's model from the scanned sources: every R name with its users, the views each
layout needs (id, type, parent), menus, drawables' kinds, string format arguments and styleables."""
import json
import os
import re
from collections import defaultdict, Counter, OrderedDict

import scan
from scan import (r_refs, receiver_before, enclosing_calls, matching_paren_fwd, statement_start)
from views import Hierarchy, SUPPORT_TO_X, DEFAULT_FQN, FRAMEWORK_PKGS, SUPER

LIFECYCLE_RE = re.compile(r'on[A-Z]\w*$')
MAIN_METHODS = {'onCreateView', 'onCreateDialog', 'setupDialog', 'onCreate', '<init>', 'init', 'initView',
                'initViews', 'initUI', 'initUi'}
IDENT_RE = re.compile(r'[A-Za-z_]\w*')
# receivers whose findViewById searches the screen's own view
IMPLICIT_RECV = {'', 'this', 'getView()', 'requireView()', 'getActivity()', 'requireActivity()', 'activity',
                 'activity!!', 'activity?', 'view', 'view!!', 'view?', 'getWindow()', 'window',
                 'getWindow().getDecorView()', 'window.decorView', 'mActivity', 'context', 'mContext'}


def short_name(call):
    return call.rsplit('.', 1)[-1]


class LayoutSite:
    __slots__ = ('name', 'pos', 'method', 'var', 'main', 'root_type', 'call', 'recv', 'file', 'attached')

    def __init__(self, **kw):
        for k, v in kw.items():
            setattr(self, k, v)


class ViewUse:
    """One use of an id that needs a view in a layout."""
    __slots__ = ('id', 'file', 'pos', 'type', 'recv', 'parent', 'role', 'var', 'layouts')

    def __init__(self, **kw):
        self.type = None
        self.recv = ''
        self.parent = None
        self.role = 'view'
        self.var = None
        self.layouts = set()
        for k, v in kw.items():
            setattr(self, k, v)


class LayoutModel:
    def __init__(self, name):
        self.name = name
        self.views = OrderedDict()  # id -> dict(types=Counter, parent=Counter, roles=set, order=key)
        self.root_types = Counter()
        self.textview_root = False
        self.screen = False
        self.users = set()

    def add(self, vid, vtype, parent, role, order):
        v = self.views.get(vid)
        if v is None:
            v = self.views[vid] = {'types': Counter(), 'parent': Counter(), 'roles': set(), 'order': order}
        if order < v['order']:
            v['order'] = order
        if vtype:
            v['types'][vtype] += 1
        if parent and parent != vid:
            v['parent'][parent] += 1
        if role:
            v['roles'].add(role)


class Project:
    def __init__(self, java_root, assets_dir=None):
        self.files = scan.load_sources(java_root)
        self.assets_dir = assets_dir
        self.hier = Hierarchy()
        self.warnings = []
        self._index()

    # ------------------------------------------------------------------------------------
    def _index(self):
        self.by_simple = defaultdict(list)  # simple -> [(file, block)]
        self.by_fqn = defaultdict(list)
        for f in self.files:
            for c in f.classes:
                fq = self._fqn_of(f, c)
                self.by_simple[c.name].append((f, c))
                self.by_fqn[fq].append((f, c))
        # project view classes: record superclass for the hierarchy
        for fq, lst in sorted(self.by_fqn.items()):
            f, c = lst[0]
            sups = f.supertypes(c)
            if sups:
                st = self.view_type(f, sups[0])
                if st:
                    self.hier.extra[fq] = st
        self.refs = {f.rel: r_refs(f) for f in self.files}

    def _fqn_of(self, f, c):
        names = []
        b = c
        while b is not None and b.kind != 'file':
            if b.kind == 'class':
                names.append(b.name)
            b = b.parent
        return '.'.join([f.package] + list(reversed(names))) if f.package else '.'.join(reversed(names))

    def fqn(self, f, c):
        return self._fqn_of(f, c)

    def resolve_class(self, f, name, pos=None):
        """Project class (file, block) for a simple or dotted name used in f, or None."""
        name = name.strip()
        if not name:
            return None
        if '.' in name:
            head, tail = name.split('.', 1)
            if head[:1].islower():
                lst = self.by_fqn.get(name)
                return lst[0] if lst else None
            outer = self.resolve_class(f, head, pos)
            if outer is None:
                return None
            ofq = self.fqn(*outer) + '.' + tail
            lst = self.by_fqn.get(ofq)
            return lst[0] if lst else None
        # classes of this file: nearest enclosing scope first
        same = [c for c in f.classes if c.name == name]
        if same:
            if pos is not None and len(same) > 1:
                encl = f.class_of(pos)
                chain = []
                while encl is not None:
                    chain.append(encl)
                    p = encl.parent
                    while p is not None and p.kind not in ('class', 'file'):
                        p = p.parent
                    encl = p if p is not None and p.kind == 'class' else None
                for c in same:
                    p = c.parent
                    while p is not None and p.kind not in ('class', 'file'):
                        p = p.parent
                    if p in chain or c in chain:
                        return (f, c)
            return (f, same[0])
        if name in f.imports:
            lst = self.by_fqn.get(f.imports[name])
            return lst[0] if lst else None
        if f.package:
            lst = self.by_fqn.get(f.package + '.' + name)
            if lst:
                return lst[0]
        for w in f.wild:
            lst = self.by_fqn.get(w + '.' + name)
            if lst:
                return lst[0]
        return None

    def view_type(self, f, name):
        """Canonical view type for a type name used in f: framework simple name, or FQN."""
        if not name:
            return None
        name = re.sub(r'<.*', '', name).strip().rstrip('?!').strip()
        if not name or not name[0].isalpha():
            return None
        if name.startswith('android.support.'):
            return SUPPORT_TO_X.get(name, name)
        for p in FRAMEWORK_PKGS:
            if name.startswith(p) and name[len(p):] in SUPER:
                return name[len(p):]
        if '.' in name and name.split('.')[0][:1].islower():
            return name
        head = name.split('.')[0]
        if name in f.imports:
            imp = f.imports[name]
            if imp.startswith('android.support.'):
                return SUPPORT_TO_X.get(imp, imp)
            for p in FRAMEWORK_PKGS:
                if imp.startswith(p):
                    return imp[len(p):]
            return imp
        pc = self.resolve_class(f, name)
        if pc:
            return self.fqn(*pc)
        if head in f.imports and '.' in name:
            return f.imports[head] + name[len(head):]
        if name in SUPER:
            return name
        for w in f.wild:
            cand = w + '.' + name
            if cand in SUPPORT_TO_X:
                return SUPPORT_TO_X[cand]
            if cand in SUPER:
                return cand
            if w + '.' in FRAMEWORK_PKGS:
                return name
        if name in DEFAULT_FQN:
            return DEFAULT_FQN[name]
        lst = self.by_simple.get(name)
        if lst and len({self.fqn(*x) for x in lst}) == 1:
            return self.fqn(*lst[0])
        return name

    # ------------------------------------------------------------------------------------
    def run(self):
        self.names = defaultdict(lambda: defaultdict(list))  # type -> name -> [(file, pos)]
        for f in self.files:
            for t, n, p in self.refs[f.rel]:
                self.names[t][n].append((f, p))
        self.binding_classes = {}
        for f in self.files:
            self._binding_class(f)
        self.var_assign = {}
        self.sites = {}
        for f in self.files:
            self._layout_sites(f)
        self._class_main()
        self.links = defaultdict(set)       # (rel, class start) -> {layout}
        self.binding_sites = []             # (binding name, file, pos, arg text)
        for f in self.files:
            self._linkage(f)
        self._propagate_links()
        self.uses = []
        self.menu_ids = {}
        self.layer_ids = defaultdict(set)
        self.drawable_kind = {}
        self.text_set_ids = set()
        self.bg_ids = set()
        self.cast_types = defaultdict(Counter)
        self.format_args = defaultdict(int)
        self.plain_ids = set()
        for f in self.files:
            self._id_uses(f)
            self._drawable_uses(f)
            self._string_uses(f)
        self._runtime_names()
        self._string_literals()
        self._lp_parents()
        self._attribute_all()
        self._menus()
        self._styleables()

    # -- bindings ------------------------------------------------------------------------
    def _binding_class(self, f):
        if '/databinding/' not in '/' + f.rel:
            return
        for c in f.classes:
            if not c.name.endswith(('Binding', 'Binding2')) and 'Binding' not in c.name:
                continue
            body = f.code[c.start:c.end]
            m = re.search(r'private\s+final\s+([\w.]+)\s+rootView\s*;', body)
            root = self.view_type(f, m.group(1)) if m else None
            views = []
            for m in re.finditer(r'\bid\s*=\s*(?:com\.veldania\.)?R\.id\.(\w+)\s*;', body):
                rest = body[m.end():m.end() + 600]
                mm = re.search(r'([\w.]+)(?:<[^>]*>)?\s+\w+\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?(?:ViewBindings\.findChildViewById|\w+\.findViewById)\s*\(', rest)
                vt = self.view_type(f, mm.group(1)) if mm else 'View'
                views.append((m.group(1), vt, f.rel, c.start + m.start()))
            layouts = [n for t, n, p in self.refs[f.rel] if t == 'layout' and c.start <= p <= c.end]
            self.binding_classes[c.name] = {'root': root, 'views': views, 'layouts': layouts, 'file': f}

    # -- layout sites ----------------------------------------------------------------------
    def _assigned_var(self, f, stmt_start, pos):
        pre = f.code[stmt_start:pos]
        m = re.search(r'(?:\b(?:val|var)\s+)?([A-Za-z_][\w.]*)\s*(?::\s*[\w.<>?]+\s*)?=(?!=)\s*[^=;]*$', pre)
        if m:
            return m.group(1).split('.')[-1]
        return None

    def _layout_sites(self, f):
        code = f.code
        sites = []
        va = defaultdict(list)  # var -> [(pos, method, kind, value)]
        for t, n, p in self.refs[f.rel]:
            if t != 'layout':
                continue
            meth = f.method_of(p)
            calls = enclosing_calls(code, p)
            call = calls[0][0] if calls else ''
            cpos = calls[0][1] if calls else p
            recv = ''
            if '.' in call:
                recv = call.rsplit('.', 1)[0]
            elif call:
                k, recv = receiver_before(code, cpos - 1) if code[cpos - 1:cpos] == '.' else (cpos, '')
            st = statement_start(code, p, f.kotlin)
            var = self._assigned_var(f, st, calls[-1][1] if calls else p) if True else None
            root_type = None
            # cast on the inflate: (Type) x.inflate(R.layout.n ...
            pre = code[st:p]
            m = re.search(r'(?<![\w)])\(\s*([A-Z][\w.]*)\s*\)\s*[^;=]*?\binflate\s*\(\s*[^;=]*$', pre)
            if m and 'inflate' in call and not m.group(1).endswith('.this') and m.group(1) != 'View':
                root_type = self.view_type(f, m.group(1))
            if 'inflate' in call and calls:
                close = matching_paren_fwd(code, code.find('(', calls[0][1]))
                if close > 0:
                    mm = re.match(r'\s*as\??\s*([A-Z][\w.]*)', code[close + 1:close + 80])
                    if mm:
                        root_type = self.view_type(f, mm.group(1))
            short = call.rsplit('.', 1)[-1]
            main = False
            if short == 'setContentView' and recv in ('', 'this', 'super', 'getActivity()', 'requireActivity()', 'activity'):
                main = True
            elif short == 'setContentView' and 'DataBindingUtil' in call:
                main = True
            elif meth.kind == 'method' and meth.name in ('onCreateView', 'onCreateDialog', 'setupDialog'):
                main = True
            elif meth.kind == 'method' and meth.cls is not None and meth.name == meth.cls.name and \
                    short == 'inflate' and re.search(r',\s*this\b', code[p:p + 80]):
                main = True  # custom view inflating into itself
            elif short == 'super':
                main = True
            attached = False
            if short_name(call) == 'inflate' and calls:
                k = code.find('(', calls[0][1])
                close = matching_paren_fwd(code, k)
                args = [x.strip() for x in scan.split_top(code[k + 1:close])] if close > 0 else []
                lay = [i for i, x in enumerate(args) if re.search(r'R\s*\.\s*layout\s*\.\s*' + re.escape(n) + r'\b', x)]
                if lay and lay[0] == 0:
                    attached = (len(args) == 2 and args[1] != 'null') or (len(args) >= 3 and args[2] == 'true')
                elif lay and lay[0] == 1:
                    attached = len(args) >= 3 and args[2] != 'null'
            if var and not attached:
                attached = re.search(r'\.addView\s*\(\s*' + re.escape(var) + r'\b', code[p:meth.end]) is not None
            s = LayoutSite(name=n, pos=p, method=meth, var=var, main=main, root_type=root_type, call=call,
                           recv=recv, file=f, attached=attached)
            sites.append(s)
            if var:
                va[var].append((p, meth, 'layout', n))
            if short == 'setContentView' and recv and recv not in ('this', 'super'):
                rv = IDENT_RE.findall(recv)
                if rv:
                    va[rv[0]].append((p, meth, 'layout', n))
            # ArrayAdapter(ctx, R.layout.x, list) / setDropDownViewResource(R.layout.x)
            if short in ('ArrayAdapter', 'setDropDownViewResource') or (short == 'super' and self._is_array_adapter(f, p)):
                self._array_adapter_site(f, s, calls[0][1])
        # setContentView(var) / setView(var): the receiver takes the var's layout
        for m in re.finditer(r'(\b[\w.]+)\s*\.\s*setContentView\s*\(\s*(\w+)\s*\)', code):
            recv, arg = m.group(1), m.group(2)
            if arg in va:
                cand = [x for x in va[arg] if x[2] == 'layout' and x[0] < m.start()]
                if cand:
                    rv = IDENT_RE.findall(recv)
                    if rv and rv[0] not in ('this', 'super'):
                        va[rv[0]].append((m.start(), f.method_of(m.start()), 'layout', cand[-1][3]))
                    elif rv and rv[0] in ('this', 'super') or recv == 'this':
                        pass
        for m in re.finditer(r'(?<![\w.])setContentView\s*\(\s*(\w+)\s*\)', code):
            arg = m.group(1)
            if arg in va:
                cand = [x for x in va[arg] if x[2] == 'layout' and x[0] < m.start()]
                if cand:
                    for s in sites:
                        if s.pos == cand[-1][0]:
                            s.main = True
        self.sites[f.rel] = sites
        self.var_assign[f.rel] = va

    def _is_array_adapter(self, f, p):
        c = f.class_of(p)
        if c is None:
            return False
        sups = f.supertypes(c)
        if not any(s.split('.')[-1] == 'ArrayAdapter' for s in sups):
            return False
        body = f.code[c.start:c.end]
        return not re.search(r'\bgetView\s*\(', body) or re.search(r'super\.getView\s*\(', body)

    def _array_adapter_site(self, f, s, open_pos):
        code = f.code
        k = code.find('(', open_pos)
        close = matching_paren_fwd(code, k)
        if close < 0:
            return
        args = scan.split_top(code[k + 1:close])
        short = s.call.rsplit('.', 1)[-1]
        if short == 'setDropDownViewResource':
            s.root_type = 'TextView'
            return
        # (context, resource, objects) or (context, resource, textViewResourceId, objects)
        idx = None
        for i, a in enumerate(args):
            if re.search(r'R\s*\.\s*layout\s*\.\s*' + re.escape(s.name) + r'\b', a):
                idx = i
        if idx is None:
            return
        if idx + 1 < len(args) and re.search(r'R\.id\.\w+', args[idx + 1]):
            s.root_type = s.root_type  # the TextView is a child; handled as an id use
            self._aa_textview = getattr(self, '_aa_textview', [])
            self._aa_textview.append((f, s, re.search(r'R\.id\.(\w+)', args[idx + 1]).group(1)))
        elif len(args) - idx - 1 <= 1:
            s.root_type = 'TextView'

    def _class_main(self):
        """Main layout(s) of each class: setContentView / onCreateView ones, over all the files that
        hold a part of the class (split classes)."""
        self.main = {}
        per = defaultdict(list)
        groups = defaultdict(list)
        for f in self.files:
            for s in self.sites[f.rel]:
                c = s.method.cls if s.method.kind == 'method' else f.class_of(s.pos)
                if c is not None:
                    per[(f.rel, c.start)].append(s)
            for c in f.classes:
                groups[self.fqn(f, c)].append((f.rel, c.start, c.name))
        for fq, keys in groups.items():
            ss = [s for k in keys for s in per.get(k[:2], [])]
            mains = [s.name for s in ss if s.main]
            if not mains:
                names = sorted({s.name for s in ss})
                if len(names) == 1 and keys[0][2].endswith(('Fragment', 'Dialog', 'Sheet')):
                    mains = names
            mains = list(OrderedDict.fromkeys(mains))
            for k in keys:
                self.main[k[:2]] = mains

    # -- holder linkage --------------------------------------------------------------------
    def _link_call(self, f, pos, layout, own_cls, container=None):
        for name, cpos in enclosing_calls(f.code, pos):
            last = name.rsplit('.', 1)[-1]
            if last in ('bind', 'inflate') and '.' in name:
                bname = name.rsplit('.', 1)[0].split('.')[-1]
                if bname in self.binding_classes:
                    self.binding_sites.append((bname, f, cpos, layout, container))
                    return True
                continue
            if not last[:1].isupper():
                continue
            pc = self.resolve_class(f, name, cpos)
            if pc is None:
                continue
            if own_cls is not None and pc[1] is own_cls:
                continue
            self.links[(pc[0].rel, pc[1].start)].add(layout)
            return True
        return False

    def _linkage(self, f):
        code = f.code
        for s in self.sites[f.rel]:
            own = f.class_of(s.pos)
            self._link_call(f, s.pos, s.name, own)
            if not s.var or s.var in ('this',):
                continue
            meth = s.method
            end = meth.end if meth.kind != 'file' else len(code)
            # stop at the var's next layout assignment in this method, unless nothing used the var
            # in between (if/else branches that both feed one holder)
            nxt = sorted(x[0] for x in self.var_assign[f.rel].get(s.var, []) if x[0] > s.pos and x[1] is meth and x[2] == 'layout')
            stop = end
            prev = s.pos
            for b in nxt:
                a_end = code.find('\n', prev)
                seg = code[a_end:statement_start(code, b, f.kotlin)] if 0 <= a_end < b else ''
                if re.search(r'(?<![\w.])' + re.escape(s.var) + r'\b', seg):
                    stop = b
                    break
                prev = b
            for m in re.finditer(r'(?<![\w.])' + re.escape(s.var) + r'\b', code[s.pos:stop]):
                q = s.pos + m.start()
                # the view handed to a constructor or a binding
                self._link_call(f, q, s.name, own)

    def _propagate_links(self):
        # a linked class's project superclasses share its layouts
        changed = True
        rounds = 0
        while changed and rounds < 5:
            changed = False
            rounds += 1
            for key, lays in list(self.links.items()):
                rel, start = key
                f = next(x for x in self.files if x.rel == rel)
                c = next(x for x in f.classes if x.start == start)
                for sname in f.supertypes(c):
                    pc = self.resolve_class(f, sname, c.start)
                    if pc is None:
                        continue
                    k2 = (pc[0].rel, pc[1].start)
                    before = len(self.links[k2])
                    self.links[k2] |= lays
                    if len(self.links[k2]) != before:
                        changed = True

    # -- ids -------------------------------------------------------------------------------
    def _decl_type(self, f, name, pos):
        """Declared type of a variable/field name: a declaration in the same method before pos,
        else a field of the class (in this file or another part of the same class), else any."""
        meth = f.method_of(pos)
        found = self._decls(f, name)
        local = [(p, t) for p, t in found if f.method_of(p) is meth and p < pos and meth.kind == 'method']
        if local:
            return max(local)[1]
        fields = [(p, t) for p, t in found if f.method_of(p).kind == 'class']
        if fields:
            return fields[0][1]
        c = f.class_of(pos)
        if c is not None:
            fq = self.fqn(f, c)
            for of in self.files:
                if of is f:
                    continue
                for oc in of.classes:
                    if oc.name == c.name and self.fqn(of, oc) == fq:
                        ff = [(p, t) for p, t in self._decls(of, name) if of.method_of(p).kind == 'class']
                        if ff:
                            return ff[0][1]
        return found[0][1] if found else None

    def _decls(self, f, name):
        key = (f.rel, name)
        cache = self.__dict__.setdefault('_decl_cache', {})
        if key in cache:
            return cache[key]
        code = f.code
        pats = [r'\b([A-Z][\w.]*)(?:\s*<[^;=()]*>)?(?:\[\])?\s+(?:\w+\s*,\s*)*' + re.escape(name) + r'\s*[;=,)]',
                r'\b(?:val|var)\s+' + re.escape(name) + r'\s*:\s*([\w.]+)',
                r'[(,]\s*' + re.escape(name) + r'\s*:\s*([A-Z][\w.]*)\??\s*[,)=]']
        out = []
        for pat in pats:
            for m in re.finditer(pat, code):
                t = m.group(1)
                if t in ('return', 'new', 'else', 'final', 'static', 'private', 'public', 'protected'):
                    continue
                out.append((m.start(), t))
        out.sort()
        cache[key] = out
        return out

    def _id_uses(self, f):
        code = f.code
        va = self.var_assign[f.rel]
        in_binding = '/databinding/' in '/' + f.rel
        for t, n, p in self.refs[f.rel]:
            if t != 'id':
                continue
            if in_binding:
                continue
            before = code[max(0, p - 200):p]
            m = re.search(r'(findViewById|requireViewById)\s*(?:<\s*([\w.]+)\s*>)?\s*\(\s*$', before)
            if m:
                call_start = p - (len(before) - m.start())
                self._lookup(f, n, p, call_start, m.group(2))
                continue
            if re.search(r'\.\s*(?:replace|add|b|r)\s*\(\s*$', before):
                calls = enclosing_calls(code, p)
                if calls and calls[0][0].rsplit('.', 1)[-1] in ('replace', 'add', 'b', 'r'):
                    self._container(f, n, p)
                    continue
            if re.search(r'findFragmentById\s*\(\s*$', before):
                self._container(f, n, p)
                continue
            if re.search(r'findDrawableByLayerId\s*\(\s*$', before):
                meth = f.method_of(p)
                dr = [q for tt, nn, q in self.refs[f.rel] if tt == 'drawable' and meth.start <= q < p]
                if dr:
                    dname = [nn for tt, nn, q in self.refs[f.rel] if tt == 'drawable' and q == dr[-1]][0]
                    self.layer_ids[dname].add(n)
                    self.drawable_kind[dname] = 'layer'
                continue
            mm = re.search(r'([\w.]+)\s*\.\s*check\s*\(\s*$', before)
            if mm:
                group = self._var_id(f, IDENT_RE.findall(mm.group(1))[-1], p)
                if group:
                    u = ViewUse(id=n, file=f, pos=p, type='RadioButton', parent=group, role='radio')
                    self.uses.append(u)
                    continue
            self.plain_ids.add(n)

    def _var_id(self, f, var, pos):
        """id last assigned to var (by a look-up) before pos in the same method, else the only one."""
        lst = self.var_assign[f.rel].get(var)
        if not lst:
            return None
        meth = f.method_of(pos)
        cand = [x for x in lst if x[1] is meth and x[0] < pos]
        if cand:
            x = max(cand, key=lambda x: x[0])
            return x[3] if x[2] == 'id' else None
        kinds = {(x[2], x[3]) for x in lst}
        if len(kinds) == 1 and list(kinds)[0][0] == 'id':
            return list(kinds)[0][1]
        return None

    def _lookup(self, f, n, p, call_start, generic):
        code = f.code
        vtype = self.view_type(f, generic) if generic else None
        # receiver
        if call_start > 0 and code[call_start - 1:call_start] == '.':
            rstart, recv = receiver_before(code, call_start - 1)
        else:
            k = call_start
            rstart, recv = k, ''
        # the call's closing paren
        op = code.find('(', call_start)
        close = matching_paren_fwd(code, op)
        after = code[close + 1:close + 120] if close > 0 else ''
        if vtype is None:
            mm = re.match(r'\s*as\??\s*([A-Z][\w.]*)', after)
            if mm:
                vtype = self.view_type(f, mm.group(1))
        pre = code[max(0, rstart - 200):rstart]
        chained = re.match(r'\s*(?:\?|!!)?\.', after) is not None
        if chained:
            pre = pre + '\x00'  # a call chained on the look-up: the cast/assignment is not the view's
        cast = re.search(r'(?<![\w)])\(\s*([A-Z][\w.]*)(?:\s*<[^<>()]*>)?\s*\)\s*$', pre)
        if cast and cast.group(1).endswith('.this'):
            cast = None
        if vtype is None and cast:
            vtype = self.view_type(f, cast.group(1))
            pre_assign = code[max(0, rstart - 200):rstart - (len(pre) - cast.start())]
        else:
            pre_assign = pre
        var = None
        ma = re.search(r'(?:\b(?:val|var)\s+(\w+)\s*(?::\s*([\w.]+)\??)?|(?:\b([A-Z][\w.]*)(?:\s*<[^<>;=]*>)?\s+)?([\w.\[\]]+))\s*=\s*$', pre_assign)
        if ma and not chained and not re.search(r'[=!<>]=\s*$', pre_assign):
            if ma.group(1):
                var = ma.group(1)
                if vtype is None and ma.group(2):
                    vtype = self.view_type(f, ma.group(2))
            else:
                target = ma.group(4)
                var = IDENT_RE.findall(target)[-1] if IDENT_RE.findall(target) else None
                if vtype is None and ma.group(3) and ma.group(3) not in ('return',):
                    vtype = self.view_type(f, ma.group(3))
                if vtype is None and var:
                    dt = self._decl_type(f, var, p)
                    if dt:
                        vtype = self.view_type(f, dt)
        if var:
            self.var_assign[f.rel][var].append((p, f.method_of(p), 'id', n))
        # parent from the receiver: x.findViewById(R.id.a).findViewById(...) or a var holding a look-up
        parent = None
        mp = re.search(r'findViewById\s*(?:<[^>]*>)?\s*\(\s*(?:com\.veldania\.)?R\.id\.(\w+)\s*\)\s*\)?\s*$', recv)
        if mp:
            parent = mp.group(1)
        elif recv:
            ids = IDENT_RE.findall(recv)
            if ids and '(' not in recv:
                parent = self._var_id(f, ids[-1], p)
        # text set right on the look-up
        if re.match(r'\)*\s*(?:\?|!!)?\.\s*(?:setText|append|setHint)\b|\)*\s*(?:\?|!!)?\.\s*(?:text|hint)\s*=[^=]', after):
            self.text_set_ids.add(n)
        if re.match(r'\)*\s*\.\s*getBackground\s*\(', after):
            self.bg_ids.add(n)
        u = ViewUse(id=n, file=f, pos=p, type=self.viewish(vtype), recv=recv, parent=parent, var=var)
        self.uses.append(u)
        return u

    def viewish(self, t):
        """t if it can be a view class, else None."""
        if not t:
            return None
        if self.hier.known(t):
            return t
        simple = t.rsplit('.', 1)[-1]
        if simple.endswith('LayoutParams') or t in self.by_fqn:
            return t if self.hier.known(t) else None
        if re.search(r'(View|Layout|Button|Bar|Text|Group|Pager|Spinner|Box|Indicator|Picker|Image|Overlay|'
                     r'Preview|Switch|Toolbar|Container|Player|Chip|Card)$', simple):
            return t
        return None

    def _container(self, f, n, p):
        self.uses.append(ViewUse(id=n, file=f, pos=p, type='FrameLayout', role='container'))

    # -- attribution -------------------------------------------------------------------------
    def _nearest(self, sites, pos):
        pre = [s for s in sites if s.pos <= pos]
        if pre:
            return {pre[-1].name}
        return None

    def attribute(self, f, pos, recv, depth=0, seen=None):
        seen = seen or set()
        meth = f.method_of(pos)
        sites = self.sites[f.rel]
        va = self.var_assign[f.rel]
        implicit = recv in IMPLICIT_RECV or re.match(r'^\w+\.this$', recv or '') is not None
        # 1. receiver variable holding an inflated layout
        if recv and recv not in ('this', '?'):
            ids = IDENT_RE.findall(recv)
            for v in ([ids[0], ids[-1]] if ids else []):
                lst = [x for x in va.get(v, []) if x[2] == 'layout']
                if not lst or '(' in recv.split(v, 1)[0]:
                    continue
                inm = sorted([x for x in lst if x[1] is meth and x[0] <= pos], key=lambda x: x[0])
                if inm:
                    return self._branch_group(f, v, inm)
                if meth.kind == 'method' and re.search(r'[(,]\s*(?:final\s+)?(?:[\w.<>\[\]?]+\s+' + re.escape(v) + r'|' +
                                                        re.escape(v) + r'\s*:)\s*[,):=]', meth.header or ''):
                    continue  # a parameter of this method, not the variable assigned elsewhere
                if meth.kind == 'class' and re.search(r'[(,]\s*(?:(?:private|val|var)\s+)*' + re.escape(v) + r'\s*:', meth.header or ''):
                    continue  # a Kotlin primary-constructor parameter read in a property initializer
                names = {x[3] for x in lst}
                if len(names) == 1:
                    return names
        # 1b. holder.itemView: the layouts the holder class is built with
        if recv and re.search(r'(?:^|\.)itemView$', recv):
            ids = IDENT_RE.findall(recv)
            out = set()
            if len(ids) > 1:
                dt = self._decl_type(f, ids[0], pos)
                pc = self.resolve_class(f, dt, pos) if dt else None
                if pc:
                    out = set(self.links.get((pc[0].rel, pc[1].start), ()))
            if not out:
                c0 = f.class_of(pos)
                for c in f.classes:
                    if c0 is not None and c0.start <= c.start <= c0.end:
                        out |= self.links.get((f.rel, c.start), set())
            if out:
                return out
        # 2. layouts of this method
        msites = [s for s in sites if s.method is meth]
        if msites:
            if implicit:
                mains = [s for s in msites if s.main or (s.attached and depth == 0) or (s.var is None and not s.recv and 'setContentView' in s.call)]
                r = self._nearest(mains, pos) if mains else None
                if r:
                    return r
                cls = f.class_of(pos)
                if cls is not None and self.main.get((f.rel, cls.start)) and not self._linked(f, pos):
                    return set(self.main[(f.rel, cls.start)])
            else:
                r = self._nearest(msites, pos)
                if r:
                    return r
        # 3. holder linkage
        lk = self._linked(f, pos)
        if lk:
            return lk
        # 4. callers in this file
        if depth < 3 and meth.kind == 'method' and meth.name and not meth.name.startswith('<'):
            key = (f.rel, meth.start)
            if key not in seen:
                seen = seen | {key}
                out = set()
                for m in re.finditer(r'(?<![\w])' + re.escape(meth.name) + r'\s*\(', f.code):
                    q = m.start()
                    if meth.start - 300 <= q <= meth.start:
                        continue  # the declaration
                    if meth.start <= q <= meth.end:
                        continue
                    pre = f.code[max(0, q - 12):q]
                    if re.search(r'(?:void|fun|\bnew)\s+$', pre):
                        continue
                    close = matching_paren_fwd(f.code, m.end() - 1)
                    out |= self.attribute(f, close if close > 0 else q, self._caller_recv(f, meth, recv, implicit, m.end() - 1, close),
                                          depth + 1, seen)
                if out:
                    return out
        # 5. main layout of the class
        c0 = f.class_of(pos)
        if c0 is not None and self.main.get((f.rel, c0.start)):
            return set(self.main[(f.rel, c0.start)])
        # 6. unsure: every layout the class inflates (adapters, helpers)
        if c0 is not None and not implicit and not c0.name.endswith(('Activity', 'Fragment')):
            names = sorted({s.name for s in sites if s.method.cls is c0 or s.method is c0})
            if names:
                return set(names)
        # 7. subclasses' main layouts
        if c0 is not None and depth < 3:
            out = set()
            for sf, sc in self._subclasses(f, c0):
                mains = self.main.get((sf.rel, sc.start))
                if not mains:
                    continue
                mname = meth.name if meth.kind == 'method' else None
                if mname is None or LIFECYCLE_RE.match(mname) or mname.startswith('<') or \
                        re.search(r'(?<![\w])' + re.escape(mname) + r'\s*\(', sf.code[sc.start:sc.end]):
                    out |= set(mains)
            if out:
                return out
        # 8. main layout of an enclosing class
        c = c0
        while c is not None:
            p = c.parent
            while p is not None and p.kind not in ('class', 'file'):
                p = p.parent
            c = p if p is not None and p.kind == 'class' else None
            if c is not None and self.main.get((f.rel, c.start)):
                return set(self.main[(f.rel, c.start)])
        return set()

    def _caller_recv(self, f, meth, recv, implicit, open_pos, close):
        """The receiver at a call site that matches the callee's receiver: the argument passed for
        a parameter used as receiver."""
        if implicit:
            return ''
        ids = IDENT_RE.findall(recv or '')
        if not ids or close < 0:
            return '?'
        hm = re.search(re.escape(meth.name) + r'\s*\(', meth.header)
        if not hm:
            return '?'
        hk = hm.end() - 1
        depth, j = 0, hk
        for j in range(hk, len(meth.header)):
            if meth.header[j] == '(':
                depth += 1
            elif meth.header[j] == ')':
                depth -= 1
                if depth == 0:
                    break
        params = scan.split_top(meth.header[hk + 1:j])
        idx = None
        for i, prm in enumerate(params):
            pids = IDENT_RE.findall(re.sub(r'[:].*', '', prm) if f.kotlin else prm)
            if pids and pids[-1 if not f.kotlin else 0] == ids[0]:
                idx = i
        if idx is None:
            return '?'
        args = scan.split_top(f.code[open_pos + 1:close])
        if idx >= len(args):
            return '?'
        arg = args[idx].strip()
        mf = re.search(r'findViewById\s*(?:<[^>]*>)?\s*\(', arg)
        if mf:
            pre = arg[:mf.start()].rstrip()
            if pre.endswith('.'):
                return re.sub(r'^\(\s*[\w.]+\s*\)\s*', '', pre[:-1].strip())
            return ''
        if re.match(r'^[\w.]+$', arg):
            return arg
        return '?'

    def _branch_group(self, f, var, assigns):
        """Layouts of the last assignment of var and of the ones before it that nothing used in
        between (if/else branches)."""
        out = {assigns[-1][3]}
        for i in range(len(assigns) - 2, -1, -1):
            a, b = assigns[i][0], assigns[i + 1][0]
            end = f.code.find('\n', a)
            seg = f.code[end:b] if 0 <= end < b else ''
            seg_b = f.code[statement_start(f.code, b, f.kotlin):b]
            seg = seg[:len(seg) - len(seg_b)] if seg.endswith(seg_b) else seg
            if re.search(r'(?<![\w.])' + re.escape(var) + r'\b', seg):
                break
            out.add(assigns[i][3])
        return out

    def _linked(self, f, pos):
        c = f.class_of(pos)
        while c is not None:
            lk = self.links.get((f.rel, c.start))
            if lk:
                return set(lk)
            p = c.parent
            while p is not None and p.kind not in ('class', 'file'):
                p = p.parent
            c = p if p is not None and p.kind == 'class' else None
        return set()

    def _subclasses(self, f, c):
        if not hasattr(self, '_subs'):
            self._subs = defaultdict(list)
            for sf in self.files:
                for sc in sf.classes:
                    for sname in sf.supertypes(sc):
                        pc = self.resolve_class(sf, sname, sc.start)
                        if pc is not None:
                            self._subs[(pc[0].rel, pc[1].start)].append((sf, sc))
        out, todo, seen = [], [(f, c)], set()
        while todo:
            x = todo.pop()
            for y in self._subs.get((x[0].rel, x[1].start), []):
                k = (y[0].rel, y[1].start)
                if k not in seen:
                    seen.add(k)
                    out.append(y)
                    todo.append(y)
        out.sort(key=lambda y: (y[0].rel, y[1].start))
        return out

    def _attribute_all(self):
        self.layouts = OrderedDict()
        for n in sorted(self.names['layout']):
            self.layouts[n] = LayoutModel(n)
        for f in self.files:
            for s in self.sites[f.rel]:
                lm = self.layouts[s.name]
                lm.users.add(f.rel)
                if s.root_type:
                    lm.root_types[s.root_type] += 1
                    if s.root_type == 'TextView':
                        lm.textview_root = True
                if s.main or s.name.startswith(('activity_', 'fragment_', 'dialog_')):
                    lm.screen = True
        for f, s, vid in getattr(self, '_aa_textview', []):
            self.uses.append(ViewUse(id=vid, file=f, pos=s.pos, type='TextView', layouts={s.name}))
        self.placed = set()
        for u in self.uses:
            if not u.layouts:
                u.layouts = self.attribute(u.file, u.pos, u.recv)
            for L in sorted(u.layouts):
                self.layouts[L].add(u.id, u.type, u.parent, u.role, (u.file.rel, u.pos))
                self.placed.add(u.id)
        for vid, cls, f, p, recv in self.lp_reqs:
            r = re.sub(r'\.?\s*findViewById\s*\(.*$', '', recv)
            for L in self.attribute(f, p, r):
                self.lp_parent.setdefault((L, vid), cls)
        for f in self.files:
            for m in re.finditer(r'(?<![\w.])(\w+Binding\w*)\s*\.\s*(bind|inflate)\s*\(', f.code):
                bname = m.group(1)
                b = self.binding_classes.get(bname)
                if b is None:
                    continue
                if m.group(2) == 'inflate':
                    lays = set(b['layouts'])
                    container = None
                else:
                    k = f.code.find('(', m.end() - 1)
                    close = matching_paren_fwd(f.code, k)
                    arg = f.code[k + 1:close].strip()
                    container = None
                    mc = re.search(r'findViewById\s*(?:<[^>]*>)?\s*\(\s*(?:com\.veldania\.)?R\.id\.(\w+)\s*\)', arg)
                    if mc:
                        container = mc.group(1)
                        _, recv = receiver_before(f.code, f.code.find('findViewById', k) - 1)
                        lays = self.attribute(f, m.start(), recv if recv else arg.split('.')[0])
                    else:
                        lays = self.attribute(f, m.start(), arg)
                    lays |= set(b['layouts'])
                for L in sorted(lays):
                    lm = self.layouts[L]
                    if container:
                        lm.add(container, b['root'], None, 'binding-root', (f.rel, m.start()))
                    elif b['root'] and b['root'] != 'View':
                        lm.root_types[b['root']] += 1
                    for vid, vt, rel, p in b['views']:
                        lm.add(vid, vt, container, 'view', (f.rel, m.start(), p))
                        self.placed.add(vid)
        # ids never placed
        bound = {v[0] for b in self.binding_classes.values() for v in b['views']}
        self.unplaced_lookups = sorted({u.id for u in self.uses} - self.placed)
        for u in self.uses:
            if not u.layouts and u.id not in self.placed:
                self.warnings.append('id %s (%s:%d) is in no layout' % (u.id, u.file.rel, u.file.line_of(u.pos)))
        # text set / background via variables
        for f in self.files:
            for var, lst in self.var_assign[f.rel].items():
                ids = {x[3] for x in lst if x[2] == 'id'}
                if not ids:
                    continue
                if re.search(r'(?<![\w])' + re.escape(var) + r'\s*(?:\?|!!)?\.\s*(?:setText|append|setHint|text\s*=[^=]|hint\s*=[^=])', f.code):
                    self.text_set_ids |= ids
                if re.search(r'(?<![\w])' + re.escape(var) + r'\s*(?:\?|!!)?\.\s*(?:getBackground\s*\(|background\b)', f.code):
                    self.bg_ids |= ids
                # ((LinearLayout) var).addView(...) / var as LinearLayout: the view's type
                for m in re.finditer(r'(?<![\w)])\(\s*([A-Z][\w.]*)\s*\)\s*' + re.escape(var) + r'\b(?!\s*[.(\w])|'
                                     r'\(\s*([A-Z][\w.]*)\s*\)\s*' + re.escape(var) + r'\s*\)|'
                                     r'(?<![\w])' + re.escape(var) + r'\s+as\??\s+([A-Z][\w.]*)', f.code):
                    t = self.viewish(self.view_type(f, m.group(1) or m.group(2) or m.group(3)))
                    if t and t != 'View':
                        for i in ids:
                            self.cast_types[i][t] += 1

    # -- drawables / strings ----------------------------------------------------------------
    def _drawable_uses(self, f):
        code = f.code
        for t, n, p in self.refs[f.rel]:
            if t != 'drawable':
                continue
            st = statement_start(code, p, f.kotlin)
            pre = code[st:p]
            if re.search(r'\(\s*LayerDrawable\s*\)[^;]*$', pre):
                self.drawable_kind[n] = 'layer'
            elif re.search(r'\(\s*GradientDrawable\s*\)[^;]*$', pre) and self.drawable_kind.get(n) != 'layer':
                self.drawable_kind[n] = 'shape'
            elif re.search(r'(decodeResource|fromResource)\s*\([^;]*$|\(\s*BitmapDrawable\s*\)[^;]*$', pre):
                self.drawable_kind.setdefault(n, 'bitmap')

    def _string_uses(self, f):
        code = f.code
        for t, n, p in self.refs[f.rel]:
            if t != 'string':
                continue
            calls = enclosing_calls(code, p)
            if not calls:
                continue
            name, cpos = calls[0]
            if name.rsplit('.', 1)[-1] not in ('getString', 'getText', 'format'):
                continue
            k = code.find('(', cpos)
            close = matching_paren_fwd(code, k)
            args = scan.split_top(code[k + 1:close])
            # which arg is the id
            idx = None
            for i, a in enumerate(args):
                if re.search(r'R\s*\.\s*string\s*\.\s*' + re.escape(n) + r'\b', a):
                    idx = i
            if idx is None:
                continue
            extra = len(args) - idx - 1
            if name.rsplit('.', 1)[-1] == 'getString' and extra > 0:
                self.format_args[n] = max(self.format_args[n], extra)
            # String.format(getString(R.string.x), a, b)
            if len(calls) > 1 and calls[1][0].rsplit('.', 1)[-1] == 'format':
                k2 = code.find('(', calls[1][1])
                c2 = matching_paren_fwd(code, k2)
                a2 = scan.split_top(code[k2 + 1:c2])
                for i, a in enumerate(a2):
                    if re.search(r'R\s*\.\s*string\s*\.\s*' + re.escape(n) + r'\b', a):
                        if len(a2) - i - 1 > 0:
                            self.format_args[n] = max(self.format_args[n], len(a2) - i - 1)

    def _string_literals(self):
        """Text the code shows for a string: getString(R.string.x).equals("...") and the like."""
        self.string_literals = {}
        for f in self.files:
            for m in re.finditer(r'R\.string\.(\w+)\s*\)\s*\)?\s*\.\s*(?:equals|equalsIgnoreCase|contentEquals)\s*\(\s*"([^"\\]+)"', f.text):
                self.string_literals.setdefault(m.group(1), m.group(2))
            for m in re.finditer(r'"([^"\\]+)"\s*\.\s*(?:equals|equalsIgnoreCase)\s*\(\s*[\w.()]*getString\s*\(\s*R\.string\.(\w+)', f.text):
                self.string_literals.setdefault(m.group(2), m.group(1))

    def _lp_parents(self):
        """Views whose LayoutParams the code casts to X.LayoutParams need a parent of type X."""
        self.lp_parent = {}  # (layout, id) -> parent class, filled in _attribute_all
        self.lp_reqs = []
        for f in self.files:
            code = f.code
            hits = []
            for m in re.finditer(r'\(\s*(\w+)\.LayoutParams\s*\)\s*([^;]{0,160}?)\.\s*getLayoutParams\s*\(', code):
                hits.append((m.group(1), m.group(2), m.start()))
            for m in re.finditer(r'([\w.()!?]+?)\s*\.\s*layoutParams\s+as\??\s+(\w+)\.LayoutParams', code):
                hits.append((m.group(2), m.group(1), m.start()))
            for cls, recv, p in hits:
                mi = re.search(r'R\.id\.(\w+)\s*\)\s*$', recv.strip())
                ids = set()
                if mi:
                    ids.add(mi.group(1))
                else:
                    vs = IDENT_RE.findall(recv)
                    if vs and '(' not in recv:
                        ids = {x[3] for x in self.var_assign[f.rel].get(vs[-1], []) if x[2] == 'id'}
                for i in ids:
                    self.lp_reqs.append((i, cls, f, p, recv.strip()))

    # -- names looked up at run time ------------------------------------------------------------
    def _runtime_names(self):
        self.runtime = defaultdict(set)  # type -> names
        for f in self.files:
            code, text = f.code, f.text
            for m in re.finditer(r'getIdentifier\s*\(', code):
                k = m.end() - 1
                close = matching_paren_fwd(code, k)
                args_code = scan.split_top(code[k + 1:close])
                args_text = scan.split_top(text[k + 1:close])
                if len(args_text) < 2:
                    continue
                a0, a1 = args_text[0].strip(), args_text[1].strip()
                kind = None
                mk = re.match(r'"(\w+)"$', a1)
                if mk:
                    kind = mk.group(1)
                elif 'DRAWABLE' in a1.upper():
                    kind = 'drawable'
                if kind not in ('id', 'drawable', 'string', 'color', 'layout'):
                    continue
                full = re.match(r'"(\w+)"$', a0)
                if full:
                    self.runtime[kind].add(full.group(1))
                    if kind == 'id':
                        self._runtime_id(f, m.start(), full.group(1), None)
                    continue
                pm = re.match(r'"(\w+)"\s*\+\s*(\w+)$', a0)
                if pm and kind == 'id':
                    prefix, iv = pm.group(1), pm.group(2)
                    rng, etype = self._loop_range(f, m.start(), iv)
                    for i in rng:
                        self.runtime['id'].add('%s%d' % (prefix, i))
                        self._runtime_id(f, m.start(), '%s%d' % (prefix, i), etype)
            # PLPUtils.getDrawableName-style name maps: lower-case literals assigned in the method
            for c in f.classes:
                for b in c.children:
                    if b.kind == 'method' and b.name and re.match(r'get\w*DrawableName$', b.name):
                        for s, e, v in f.literals:
                            if b.start <= s <= b.end and re.match(r'^[a-z][a-z0-9_]*$', v):
                                self.runtime['drawable'].add(v)
        # icon names in JSON assets read by the code
        if self.assets_dir and os.path.isdir(self.assets_dir):
            for fn in sorted(os.listdir(self.assets_dir)):
                if not fn.endswith('.json'):
                    continue
                try:
                    with open(os.path.join(self.assets_dir, fn), encoding='utf-8') as fh:
                        data = json.load(fh)
                except Exception:
                    continue
                stack = [data]
                while stack:
                    x = stack.pop()
                    if isinstance(x, dict):
                        for k, v in x.items():
                            if isinstance(v, str) and k.lower() in ('icon', 'iconname', 'icon_name') and \
                                    re.match(r'^[a-z][a-z0-9_]*$', v):
                                self.runtime['drawable'].add(v)
                            else:
                                stack.append(v)
                    elif isinstance(x, list):
                        stack.extend(x)

    def _loop_range(self, f, pos, iv):
        code = f.code
        win = code[max(0, pos - 600):pos]
        fm = None
        for fm in re.finditer(r'for\s*\(\s*(?:int\s+)?' + re.escape(iv) + r'\s*=\s*(\d+)\s*;\s*' + re.escape(iv) +
                              r'\s*(<=|<)\s*([\w.]+)\s*;', win):
            pass
        if not fm:
            return [], None
        lo, op, bound = int(fm.group(1)), fm.group(2), fm.group(3)
        etype = None
        if bound.isdigit():
            hi = int(bound)
        else:
            arr = bound.split('.')[0]
            ma = None
            for ma in re.finditer(re.escape(arr) + r'\s*=\s*new\s+(\w+)\s*\[\s*(\d+)\s*\]', win):
                pass
            if not ma:
                return [], None
            hi = int(ma.group(2))
            etype = ma.group(1)
        rng = list(range(lo, hi + 1 if op == '<=' else hi))
        return rng, etype

    def _runtime_id(self, f, pos, name, etype):
        u = ViewUse(id=name, file=f, pos=pos, type=self.view_type(f, etype) if etype else None, recv='')
        self.uses.append(u)

    # -- menus ----------------------------------------------------------------------------------
    def _menus(self):
        base = {}
        extras = {}
        for mname in sorted(self.names['menu']):
            ids = []
            ex = []
            for f, p in self.names['menu'][mname]:
                code = f.code
                meth = f.method_of(p)
                for m in re.finditer(r'findItem\s*\(\s*(?:com\.veldania\.)?R\.id\.(\w+)', code[meth.start:meth.end]):
                    ids.append(m.group(1))
                c = f.class_of(p)
                body = code[c.start:c.end] if c else code
                for b in (c.children if c else []):
                    if b.kind == 'method' and b.name == 'onOptionsItemSelected':
                        for m in re.finditer(r'(?<![\w.])(?:com\.veldania\.)?R\.id\.(\w+)', code[b.start:b.end]):
                            ids.append(m.group(1))
                for m in re.finditer(r'findItem\s*\(\s*(?:com\.veldania\.)?R\.id\.(\w+)\s*\)(\s*[!=]=\s*null)?', body):
                    ex.append((m.group(1), bool(m.group(2))))
            base[mname] = list(OrderedDict.fromkeys(ids))
            extras[mname] = ex
        self.menus = OrderedDict()
        for mname in base:
            ids = list(base[mname])
            guarded = {i for i, g in extras[mname] if g}
            others = set().union(*[set(v) for k, v in base.items() if k != mname]) if len(base) > 1 else set()
            for i, g in extras[mname]:
                if i not in ids and i not in guarded and i not in others:
                    ids.append(i)
            self.menus[mname] = ids
            self.placed |= set(ids)

    # -- styleables -----------------------------------------------------------------------------
    def _styleables(self):
        self.styleables = OrderedDict()
        getters = {'getDimension': 'dimension', 'getDimensionPixelSize': 'dimension',
                   'getDimensionPixelOffset': 'dimension', 'getLayoutDimension': 'dimension',
                   'getInt': 'integer', 'getInteger': 'integer', 'getColor': 'color',
                   'getColorStateList': 'color|reference', 'getString': 'string', 'getText': 'string',
                   'getBoolean': 'boolean', 'getFloat': 'float', 'getResourceId': 'reference',
                   'getDrawable': 'reference', 'getFraction': 'fraction'}
        for sname in sorted(self.names['styleable']):
            attrs = {}
            for f, p in sorted(self.names['styleable'][sname], key=lambda x: (x[0].rel, x[1])):
                code = f.code
                st = statement_start(code, p, f.kotlin)
                mv = re.search(r'(\w+)\s*=\s*[^;=]*$', code[st:p])
                if not mv:
                    continue
                arr = mv.group(1)
                meth = f.method_of(p)
                for m in re.finditer(r'(?<![\w.])' + re.escape(arr) + r'\s*\.\s*(get\w+)\s*\(\s*(\d+)\s*,',
                                     code[p:meth.end]):
                    g, idx = m.group(1), int(m.group(2))
                    fmt = getters.get(g)
                    if not fmt or idx in attrs:
                        continue
                    q = p + m.start()
                    s2 = statement_start(code, q, f.kotlin)
                    mvar = re.search(r'(\w+)\s*=\s*[^;=]*$', code[s2:q])
                    attrs[idx] = (mvar.group(1) if mvar else 'attr%d' % idx, fmt)
            self.styleables[sname] = [(i, attrs[i][0], attrs[i][1]) for i in sorted(attrs)]
