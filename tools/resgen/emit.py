"""Writes the res tree from resgen's model (see analyze.py)."""
import json
import os
import re
import struct
import zlib
from collections import Counter, OrderedDict, defaultdict
from xml.sax.saxutils import escape

from views import CONCRETE, FILLERS, NO_CHILDREN, ONE_CHILD

ANDROID_NS = 'xmlns:android="http://schemas.android.com/apk/res/android"'

# Names the code reaches through com.veldania.R that a library's resources provide in the full
# build (aapt merges them into the app's R); defining them here would override the library's own.
LIB_PROVIDED = {
    ('anim', 'abc_fade_in'): 'androidx.appcompat',
    ('anim', 'abc_fade_out'): 'androidx.appcompat',
    ('style', 'BottomSheet_Dialog'): 'com.cocosw:bottomsheet',
}

PART_FILES = {'P01': 'home', 'P02': 'login', 'P03': 'plp', 'P04': 'pdp', 'P05': 'cart', 'P06': 'myaccount',
              'P07': 'orders', 'P08': 'community', 'P09': 'analytics', 'P10': 'core', 'P11': 'push',
              'P12': 'sdk', 'P13': 'views', 'P14': 'c2b'}

PALETTE = ['#E53935', '#1E88E5', '#43A047', '#FB8C00', '#8E24AA', '#00897B', '#F4511E', '#3949AB',
           '#C0CA33', '#6D4C41', '#D81B60', '#039BE5', '#7CB342', '#FFB300', '#5E35B1', '#546E7A',
           '#00ACC1', '#EF6C00', '#2E7D32', '#AD1457']

LABEL_PREFIXES = {'tv', 'txt', 'text', 'lbl', 'label', 'btn', 'button', 'bt', 'b', 'rb', 'cb', 'chk', 'check',
                  'et', 'edt', 'edit', 'sw', 'iv', 'img', 'tvl', 'til', 'radio', 'ib', 'ibtn', 'tgl', 'mtv',
                  'tx', 'txv', 'action'}

# view class for an id whose view the code treats as a plain View, by the id's first word
ID_PREFIX_TYPES = {'tv': 'TextView', 'txt': 'TextView', 'text': 'TextView', 'lbl': 'TextView', 'label': 'TextView',
                   'btn': 'Button', 'button': 'Button', 'bt': 'Button', 'iv': 'ImageView', 'img': 'ImageView',
                   'image': 'ImageView', 'll': 'LinearLayout', 'rl': 'RelativeLayout', 'fl': 'FrameLayout',
                   'et': 'EditText', 'edt': 'EditText', 'cb': 'CheckBox', 'chk': 'CheckBox', 'rb': 'RadioButton',
                   'pb': 'ProgressBar', 'progress': 'ProgressBar', 'ib': 'ImageButton'}

ABBREV = {'plz': 'please', 'msg': 'message', 'btn': '', 'txt': '', 'qty': 'quantity',
          'addr': 'address', 'perm': 'permission', 'succ': 'successfully', 'cb': 'CluesBucks',
          'otp': 'OTP', 'cod': 'COD', 'emi': 'EMI', 'upi': 'UPI', 'vip': 'VIP', 'ifsc': 'IFSC', 'tnc': 'T&C',
          'pdp': 'PDP', 'pincode': 'pincode', 'ecod': 'eCOD', 'cc': 'CC', 'dc': 'DC', 'gc': 'GC', 'api': 'API'}

SPECIAL_STRINGS = {'rupee_symbol': '\u20b9', 'Rs': 'Rs.', 'rupee_zero': '\u20b90', 'rupee_with_text': '\u20b9%1$s',
                   'app_name': 'Veldania'}


# attributes the code's flow needs on a view, e.g. a view that starts hidden or a label the code compares:
# lines "layout/id attribute=value ..." in attributes.txt beside this file
ATTRS = {}
_ap = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'attributes.txt')
if os.path.exists(_ap):
    for _l in open(_ap):
        _l = re.split(r'(?:^|\s)#', _l)[0].split()  # a comment starts at a '#' that opens a word; "#fff" is a colour
        if len(_l) > 1 and '/' in _l[0]:
            ATTRS.setdefault(tuple(_l[0].split('/', 1)), []).extend(_l[1:])

def words_of(name):
    name = re.sub(r'([a-z0-9])([A-Z])', r'\1_\2', name)
    name = re.sub(r'([A-Z]+)([A-Z][a-z])', r'\1_\2', name)
    return [w for w in name.split('_') if w]


def humanize(name, abbrev=True):
    ws = words_of(name)
    out = []
    for w in ws:
        lw = w.lower()
        if abbrev and lw in ABBREV:
            if ABBREV[lw] or len(ws) == 1:
                out.append(ABBREV[lw] or lw)
        else:
            out.append(lw)
    s = ' '.join(out)
    return s[:1].upper() + s[1:] if s else name


def xml_text(s):
    s = escape(s)
    s = s.replace('"', '\\"').replace("'", "\\'")
    if s[:1] in ('@', '?'):
        s = '\\' + s
    return s


def png(w, h, rgb, shape='square'):
    r, g, b = rgb
    rows = []
    cx, cy, rad = (w - 1) / 2.0, (h - 1) / 2.0, min(w, h) / 2.0
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            inside = shape == 'square' or (x - cx) ** 2 + (y - cy) ** 2 <= rad * rad
            row += bytes([r, g, b, 255 if inside else 0])
        rows.append(bytes(row))
    raw = b''.join(rows)

    def chunk(t, d):
        c = struct.pack('>I', len(d)) + t + d
        return c + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)

    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) +
            chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def hexrgb(c):
    c = c.lstrip('#')[-6:]
    return tuple(int(c[i:i + 2], 16) for i in (0, 2, 4))


NAMED_COLOURS = {'white': '#FFFFFF', 'grey': '#9E9E9E', 'gray': '#9E9E9E', 'black': '#212121', 'orange': '#FB8C00',
                 'red': '#E53935', 'teal': '#00897B', 'green': '#43A047', 'blue': '#1E88E5'}


def backdrop(name, col):
    """The colour of a background drawable (bg_*), which text lies on: the colour its name gives (a solid button keeps
    its white text readable), else, and for a border, an outline or a state, a light tint, so that dark or coloured text
    stays readable and states still differ by hue."""
    named = next((NAMED_COLOURS[w] for w in words_of(name) if w.lower() in NAMED_COLOURS), None)
    if re.search(r'selected|checked|pressed|active|disabled|enabled|normal', name):
        named = None  # a state keeps its own hue, apart from its other states
    if named and not re.search(r'border|outline|dotted', name):
        return named
    r, g, b = hexrgb(named or col)
    return '#%02X%02X%02X' % tuple(int(c + (255 - c) * 0.75) for c in (r, g, b))


def pick(name, salt=''):
    return PALETTE[zlib.crc32((salt + name).encode()) % len(PALETTE)]


class Emitter:
    def __init__(self, P, parts_file):
        self.P = P
        self.files = OrderedDict()
        self.labels = OrderedDict()  # string name -> text (layout-only labels)
        with open(parts_file) as fh:
            self.parts = json.load(fh)
        self.parts_lower = {k.lower(): v for k, v in self.parts.items()}
        folders = defaultdict(Counter)
        for k, v in self.parts.items():
            folders[os.path.dirname(k).lower()][v] += 1
        self.folder_part = {d: c.most_common(1)[0][0] for d, c in folders.items()}
        self.code_strings = {}
        self.lower_strings = {}
        self.defined_ids = set()

    def put(self, path, data):
        if isinstance(data, str):
            data = data.encode('utf-8')
        self.files[path] = data

    # ------------------------------------------------------------------------------------------
    def build(self):
        P = self.P
        self.want = {t: sorted(n for n in P.names[t] if (t, n) not in LIB_PROVIDED) for t in P.names}
        for n in self.want.get('string', []):
            self.code_strings[n] = True
            self.lower_strings.setdefault(n.lower(), n)
        self.layouts()
        self.menus()
        self.drawables()
        self.strings()
        self.colors()
        self.dimens()
        self.integers()
        self.styles()
        self.styleables()
        self.anims()
        self.mipmaps()
        self.ids()
        self.provider_paths()
        return self.files

    def provider_paths(self):
        # the manifest's FileProvider (com.veldania.fileprovider): the share image in the external cache, invoices
        # under the external files dir (or external storage before Android 10)
        self.put('xml/file_paths.xml', '\n'.join([
            '<?xml version="1.0" encoding="utf-8"?>', '<paths>',
            '    <external-cache-path name="shared_images" path="."/>',
            '    <external-files-path name="invoices" path="invoice/"/>',
            '    <external-path name="invoices_legacy" path="invoice/"/>', '</paths>']) + '\n')

    # -- labels --------------------------------------------------------------------------------
    def label(self, vid, fallback='OK'):
        ws = words_of(vid)
        while ws and ws[0].lower() in LABEL_PREFIXES and len(ws) > 1:
            ws = ws[1:]
        ws = [w for w in ws if not re.match(r'^\d+$', w)] or ws
        slug = '_'.join(w.lower() for w in ws)
        if not slug:
            return '@string/' + self._label_string('ok', fallback)
        if slug in self.code_strings:
            return '@string/' + slug
        if slug in self.lower_strings:
            return '@string/' + self.lower_strings[slug]
        return '@string/' + self._label_string(slug, humanize(slug))

    def _label_string(self, slug, text):
        name = 'lbl_' + slug
        self.labels[name] = text
        return name

    # -- layouts -------------------------------------------------------------------------------
    def vtype(self, v):
        P = self.P
        h = P.hier
        cands = [t for t in v['types'] if t and t != 'View']
        if not cands and v.get('id') in P.cast_types:
            v = dict(v, types=P.cast_types[v['id']])
            cands = [t for t in v['types'] if t and t != 'View']
        if not cands:
            t = 'View'
            if 'container' in v['roles']:
                t = 'FrameLayout'
            else:
                # the code uses only View's API: pick the class the id names, so the view shows
                first = words_of(v.get('id', ''))[:1]
                first = first[0].lower() if first else ''
                t = ID_PREFIX_TYPES.get(first, 'View')
        else:
            cands.sort(key=lambda t: (-v['types'][t], t))
            deepest = max(cands, key=lambda t: len(h.chain(t)))
            if all(h.is_a(deepest, t) or not h.known(t) and t == deepest for t in cands):
                t = deepest
            else:
                t = cands[0]
        if 'container' in v['roles'] and not h.is_group(t):
            t = 'FrameLayout'
        return CONCRETE.get(t, t)

    def layouts(self):
        P = self.P
        h = P.hier
        self.need_bg_shape = False
        for name in self.want.get('layout', []):
            lm = P.layouts.get(name)
            if lm is None:
                continue
            self.put('layout/%s.xml' % name, self.layout_xml(lm))
            self.defined_ids |= set(lm.views)

    def layout_xml(self, lm):
        P = self.P
        h = P.hier
        views = lm.views
        # attributes.txt: class=T sets a view's class, parent=ID the view it sits in; a line with
        # either for an id the layout lacks adds that view (a row the code reads through getChildAt)
        over = {vid: dict(x.replace('"', '').split('=', 1) for x in xs if x.split('=')[0] in ('class', 'parent', 'after', 'before'))
                for (ln, vid), xs in ATTRS.items() if ln == lm.name and vid}
        over = {vid: o for vid, o in over.items() if o}
        if any(vid not in views for vid in over):
            views = dict(views)
            for vid in over:
                views.setdefault(vid, {'types': Counter(), 'parent': Counter(), 'roles': set(), 'order': ('~',)})
        types = {vid: self.vtype(dict(v, id=vid)) for vid, v in views.items()}
        for vid, o in over.items():
            types[vid] = o.get('class', types[vid])
        # parents
        parent = {}
        for vid, v in views.items():
            for p, _ in sorted(v['parent'].items(), key=lambda x: (-x[1], x[0])):
                if p in views and p != vid:
                    parent[vid] = p
                    break
        for vid, o in over.items():
            if o.get('parent') in views:
                parent[vid] = o['parent']
        # a RadioButton the code finds beside the layout's only RadioGroup belongs to that group
        groups = [vid for vid in views if h.is_a(types[vid], 'RadioGroup')]
        if len(groups) == 1:
            for vid in views:
                if vid not in parent and h.is_a(types[vid], 'RadioButton'):
                    parent[vid] = groups[0]
        # parents must hold children
        for vid, p in list(parent.items()):
            pt = types[p]
            if pt == 'View':
                types[p] = 'LinearLayout'
                pt = 'LinearLayout'
            if not h.is_group(pt) or pt in NO_CHILDREN or h.framework_base(pt) in NO_CHILDREN:
                del parent[vid]
        # no cycles
        for vid in list(parent):
            seen, x = {vid}, parent.get(vid)
            while x is not None:
                if x in seen:
                    del parent[vid]
                    break
                seen.add(x)
                x = parent.get(x)
        children = defaultdict(list)
        order = sorted(views, key=lambda k: (views[k]['order'], k))
        # after=ID / before=ID in attributes.txt: the view moves next to ID, in the order of the first line naming each view
        for (ln, vid), xs in ATTRS.items():
            o = over.get(vid, {}) if ln == lm.name else {}
            ref = o.get('after') or o.get('before')
            if ref in views and vid in order and ref != vid:
                order.remove(vid)
                order.insert(order.index(ref) + (1 if o.get('after') else 0), vid)
        for vid in order:
            children[parent.get(vid)].append(vid)
        lp_parent = getattr(P, 'lp_parent', {})

        drawer = [vid for vid in children[None] if h.is_a(types[vid], 'androidx.drawerlayout.widget.DrawerLayout')]
        screen = lm.screen or any(t in FILLERS or h.framework_base(t) in FILLERS for t in types.values())
        root_type = None
        if lm.root_types:
            rts = sorted(lm.root_types, key=lambda t: (-lm.root_types[t], t))
            root_type = CONCRETE.get(rts[0], rts[0])
        # "layout/ class=T" (no id) in attributes.txt: the root is a T holding the views directly (a row read by getChildAt)
        forced_root = [x.replace('"', '').split('=', 1)[1] for x in ATTRS.get((lm.name, ''), []) if x.startswith('class=')]
        if forced_root:
            root_type = forced_root[0]
        out = ['<?xml version="1.0" encoding="utf-8"?>']

        def attrs_for(vid, t, weighted=False, top=False):
            a = ['android:id="@+id/%s"' % vid]
            grp = h.is_group(t)
            wide = grp or h.is_a(t, 'EditText') or t in FILLERS or h.framework_base(t) in FILLERS or \
                h.is_a(t, 'SeekBar') or h.is_a(t, 'com.google.android.material.tabs.TabLayout') or \
                h.is_a(t, 'androidx.appcompat.widget.Toolbar') or h.is_a(t, 'Toolbar')
            a.append('android:layout_width="%s"' % ('match_parent' if wide else 'wrap_content'))
            if weighted:
                a.append('android:layout_height="0dp"')
                a.append('android:layout_weight="1"')
            elif self.fixed_fillers and (t in FILLERS or h.framework_base(t) in FILLERS) and \
                    not h.is_a(t, 'androidx.viewpager.widget.ViewPager') and not h.is_a(t, 'androidx.viewpager2.widget.ViewPager2'):
                a.append('android:layout_height="300dp"')
            elif h.is_a(t, 'androidx.appcompat.widget.Toolbar') or h.is_a(t, 'Toolbar'):
                a.append('android:layout_height="56dp"')
            elif h.is_a(t, 'androidx.viewpager.widget.ViewPager') or h.is_a(t, 'androidx.viewpager2.widget.ViewPager2'):
                a.append('android:layout_height="200dp"')
            elif t == 'View' and re.search(r'separator|seperator|divider|line$|^line|^div_', vid, re.I):
                # a bare View that wraps its content takes all the room left in a column: a separator is a 1dp line
                a[-1] = 'android:layout_width="match_parent"'
                a.append('android:layout_height="1dp" android:background="#E0E0E0"')
            elif t == 'View' and vid == 'toolbar':  # likewise a bare toolbar: a bar's height
                a[-1] = 'android:layout_width="match_parent"'
                a.append('android:layout_height="56dp"')
            elif t == 'View' and vid not in P.bg_ids:
                # any other bare View holds nothing to show here (the code uses only View's API on it): 0 px high, so
                # that it leaves the views after it their room
                a.append('android:layout_height="0dp"')
            elif h.is_a(t, 'ImageView') and not h.is_a(t, 'ImageButton'):
                # the code fills the picture in later: a wrap_content ImageView would be 0 px till then
                a[-1] = 'android:layout_width="48dp"'
                a.append('android:layout_height="48dp"')
            else:
                a.append('android:layout_height="wrap_content"')
            if h.is_a(t, 'LinearLayout') and not h.is_a(t, 'RadioGroup') and not h.is_a(t, 'TableLayout') or \
                    t == 'LinearLayout':
                a.append('android:orientation="vertical"')
            v = views[vid]
            if any(x.startswith('android:text=') for x in ATTRS.get((lm.name, vid), [])):
                pass
            elif h.is_a(t, 'CompoundButton') or (h.is_a(t, 'Button') and not h.is_a(t, 'CompoundButton')):
                a.append('android:text="%s"' % self.label(vid))
            elif h.is_a(t, 'EditText'):
                a.append('android:hint="%s"' % self.label(vid))
            elif h.is_a(t, 'TextView') and vid not in P.text_set_ids:
                a.append('android:text="%s"' % self.label(vid))
            for extra in ATTRS.get((lm.name, vid), []):
                key = extra.split('=')[0]
                if key in ('class', 'parent', 'after', 'before'):
                    continue
                if extra == 'android:text=label':  # the view's own label (lbl_*), for a label the code compares
                    extra = 'android:text="%s"' % self.label(vid)
                a = [x for x in a if x.split('=')[0] != key] + [extra]
            if vid in P.bg_ids:
                a.append('android:background="@drawable/bg_layout_shape"')
                self.need_bg_shape = True
            return a

        def emit(vid, depth, weighted=False):
            t = types[vid]
            ind = '    ' * depth
            a = attrs_for(vid, t, weighted)
            kids = children.get(vid, [])
            need_lp = lp_parent.get((lm.name, vid))
            pre, post = [], []
            if need_lp and need_lp not in ('LinearLayout', 'ViewGroup', 'MarginLayoutParams'):
                pre = ['%s<%s android:layout_width="match_parent" android:layout_height="wrap_content">' % (ind, need_lp)]
                post = ['%s</%s>' % (ind, need_lp)]
                ind = ind + '    '
                depth += 1
            lines = list(pre)
            if not kids:
                lines.append('%s<%s %s/>' % (ind, t, ' '.join(a)))
            else:
                lines.append('%s<%s %s>' % (ind, t, ' '.join(a)))
                wrap = len(kids) > 1 and not h.is_a(t, 'LinearLayout') and not h.is_a(t, 'ViewAnimator') \
                    and not h.is_a(t, 'TableLayout') or t in ONE_CHILD or h.framework_base(t) in ONE_CHILD
                if wrap:
                    lines.append('%s    <LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">' % ind)
                    for k in kids:
                        lines += emit(k, depth + 2)
                    lines.append('%s    </LinearLayout>' % ind)
                else:
                    for k in kids:
                        lines += emit(k, depth + 1)
                lines.append('%s</%s>' % (ind, t))
            return lines + post

        top = children[None]
        self.fixed_fillers = False
        if lm.textview_root and not views:
            out.append('<TextView %s android:layout_width="match_parent" android:layout_height="wrap_content" '
                       'android:padding="8dp"/>' % ANDROID_NS)
            return '\n'.join(out) + '\n'
        if lm.textview_root:
            P.warnings.append('layout %s: an ArrayAdapter needs a TextView root, but the code also looks up %d views in it'
                              % (lm.name, len(views)))
        if drawer:
            d = drawer[0]
            rest = [v for v in top if v != d]
            ok = [v for v in rest if h.is_group(types[v]) or types[v] in FILLERS or types[v] == 'View']
            cands = [v for v in ok if re.search(r'drawer', v, re.I)] or \
                [v for v in ok if re.search(r'^nav_?view$|navigation_?view|^nav$|slider|side_?menu|left_?menu', v, re.I)]
            # the drawer itself: a plain View/ViewGroup candidate; the lists go inside it
            holder = next((v for v in cands if types[v] == 'View' or (h.is_group(types[v]) and types[v] not in FILLERS
                           and types[v] not in NO_CHILDREN and h.framework_base(types[v]) not in FILLERS)), None)
            content = [v for v in rest if v not in cands] + [k for k in children.get(d, [])]
            out.append('<%s %s android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="match_parent">'
                       % (types[d], ANDROID_NS, d))
            out.append('    <LinearLayout android:layout_width="match_parent" android:layout_height="match_parent" android:orientation="vertical">')
            for v in content:
                out += emit(v, 2, weighted=types[v] in FILLERS or 'container' in views[v]['roles'])
            out.append('    </LinearLayout>')
            panel_attrs = ('android:layout_width="280dp" android:layout_height="match_parent" android:layout_gravity="start" '
                           'android:background="@android:color/white" android:clickable="true"')
            if holder:
                ht = 'LinearLayout' if types[holder] in ('View', 'ViewGroup') else types[holder]
                inner = [v for v in cands if v != holder] + children.get(holder, [])
                extra = ' android:orientation="vertical"' if ht == 'LinearLayout' else ''
                out.append('    <%s android:id="@+id/%s" %s%s>' % (ht, holder, panel_attrs, extra))
                for v in inner:
                    out += emit(v, 2, weighted=(types[v] in FILLERS and ht == 'LinearLayout'))
                out.append('    </%s>' % ht)
            else:
                out.append('    <LinearLayout %s android:orientation="vertical">' % panel_attrs)
                for v in cands:
                    out += emit(v, 2, weighted=types[v] in FILLERS)
                out.append('    </LinearLayout>')
            out.append('</%s>' % types[d])
            return '\n'.join(out) + '\n'
        if root_type and (not h.is_group(root_type) or root_type in NO_CHILDREN) and views:
            P.warnings.append('layout %s: the code takes its root as %s, but also looks up %d views in it'
                              % (lm.name, root_type, len(views)))
            root_type = None
        if root_type and not h.is_group(root_type):
            a = ['android:layout_width="match_parent"', 'android:layout_height="wrap_content"']
            if h.is_a(root_type, 'TextView'):
                a.append('android:padding="8dp"')
            out.append('<%s %s %s/>' % (root_type, ANDROID_NS, ' '.join(a)))
            return '\n'.join(out) + '\n'
        fillers = [v for v in top if types[v] in FILLERS or h.framework_base(types[v]) in FILLERS
                   or 'container' in views[v]['roles']]
        height = 'match_parent' if (lm.screen or fillers) else 'wrap_content'
        # "layout/ android:layout_height=..." in attributes.txt (no id) sets the root's height, e.g. a list row
        for x in ATTRS.get((lm.name, ''), []):
            if x.startswith('android:layout_height='):
                height = x.split('=', 1)[1].strip('"')
        containers = [v for v in top if 'container' in views[v]['roles']]
        use_scroll = root_type is None and lm.screen and not containers and (len(top) > 12 or not fillers and len(top) > 6)
        self.fixed_fillers = use_scroll
        inner_wrap = root_type is not None and not forced_root and root_type != 'LinearLayout' and not h.is_a(root_type, 'LinearLayout')
        rt = root_type or 'LinearLayout'
        # a screen is opaque and takes the touches on its empty parts: a fragment added over another hides it
        bg = ' android:background="@android:color/white" android:clickable="true"' if lm.screen else ''
        if use_scroll:
            out.append('<ScrollView %s android:layout_width="match_parent" android:layout_height="match_parent"%s>' % (ANDROID_NS, bg))
            out.append('    <LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" android:orientation="vertical">')
            for v in top:
                out += emit(v, 2)
            out.append('    </LinearLayout>')
            out.append('</ScrollView>')
        elif inner_wrap:
            extra = ' android:orientation="vertical"' if h.is_a(rt, 'LinearLayout') else ''
            out.append('<%s %s android:layout_width="match_parent" android:layout_height="%s"%s%s>' % (rt, ANDROID_NS, height, extra, bg))
            if top:
                out.append('    <LinearLayout android:layout_width="match_parent" android:layout_height="%s" android:orientation="vertical">' % height)
                for v in top:
                    out += emit(v, 2, weighted=(height == 'match_parent' and v in fillers))
                out.append('    </LinearLayout>')
            out.append('</%s>' % rt)
        else:
            # "layout/id root" in attributes.txt: that view is the layout's root (the code reaches the row through its id)
            rid = next((vid for (ln, vid), xs in ATTRS.items() if ln == lm.name and 'root' in xs and vid in views), None)
            if rid:
                top = [v for v in top if v != rid] + children.get(rid, [])
            # "layout/ android:onClick=..." (no id): other attributes of the root, e.g. the handler of a toolbar action view
            more = ''.join(' ' + x for x in ATTRS.get((lm.name, ''), []) if x.split('=')[0] not in ('class', 'android:layout_height', 'android:layout_width'))
            width = next((x.split('=', 1)[1].strip('"') for x in ATTRS.get((lm.name, ''), []) if x.startswith('android:layout_width=')), 'match_parent')
            if 'android:background=' in more or 'android:clickable=' in more:
                bg = ''
            orientation = '' if 'android:orientation=' in more else ' android:orientation="vertical"'
            out.append('<%s %s%s android:layout_width="%s" android:layout_height="%s"%s%s%s>'
                       % (rt, ANDROID_NS, ' android:id="@+id/%s"' % rid if rid else '', width, height, orientation, more, bg))
            for v in top:
                out += emit(v, 1, weighted=(height == 'match_parent' and v in fillers))
            out.append('</%s>' % rt)
        return '\n'.join(out) + '\n'

    # -- menus ---------------------------------------------------------------------------------
    def menus(self):
        for name in self.want.get('menu', []):
            ids = self.P.menus.get(name, [])
            lines = ['<?xml version="1.0" encoding="utf-8"?>', '<menu %s xmlns:app="http://schemas.android.com/apk/res-auto">' % ANDROID_NS]
            for i in ids:  # "menu/item app:showAsAction=..." in attributes.txt: the item's own attributes
                lines.append('    <item android:id="@+id/%s" android:title="%s"%s/>'
                             % (i, self.label(i), ''.join(' ' + x for x in ATTRS.get((name, i), []))))
                self.defined_ids.add(i)
            lines.append('</menu>')
            self.put('menu/%s.xml' % name, '\n'.join(lines) + '\n')

    # -- drawables -----------------------------------------------------------------------------
    def drawables(self):
        P = self.P
        names = set(self.want.get('drawable', [])) | set(P.runtime.get('drawable', ()))
        for name in sorted(names):
            kind = P.drawable_kind.get(name)
            col = pick(name)
            if kind == 'layer':
                layers = sorted(P.layer_ids.get(name, ())) or ['layer1']
                lines = ['<?xml version="1.0" encoding="utf-8"?>', '<layer-list %s>' % ANDROID_NS]
                if 'without_stroke' not in name:
                    lines.append('    <item><shape android:shape="oval"><solid android:color="#FFFFFF"/>'
                                 '<stroke android:width="1dp" android:color="#9E9E9E"/><size android:width="24dp" android:height="24dp"/></shape></item>')
                for i, lid in enumerate(layers):
                    lines.append('    <item android:id="@+id/%s" android:top="3dp" android:bottom="3dp" android:left="3dp" android:right="3dp">'
                                 '<shape android:shape="oval"><solid android:color="%s"/><size android:width="18dp" android:height="18dp"/></shape></item>'
                                 % (lid, pick(name, lid)))
                    self.defined_ids.add(lid)
                lines.append('</layer-list>')
                self.put('drawable/%s.xml' % name, '\n'.join(lines) + '\n')
            elif kind == 'shape':
                self.put('drawable/%s.xml' % name, self.shape_xml(col))
            elif kind != 'bitmap' and re.search(r'selector|_state\b|^state_|_states?$', name):
                states = [s for s in ('pressed', 'selected', 'checked') if s in name] or ['pressed', 'selected', 'checked']
                lines = ['<?xml version="1.0" encoding="utf-8"?>', '<selector %s>' % ANDROID_NS]
                for s in states:
                    lines.append('    <item android:state_%s="true">%s</item>' % (s, self.shape_inline(pick(name, s))))
                lines.append('    <item>%s</item>' % self.shape_inline('#BDBDBD'))
                lines.append('</selector>')
                self.put('drawable/%s.xml' % name, '\n'.join(lines) + '\n')
            else:
                m = re.match(r'(.*?)_?(un)?(selected|checked|pressed|active|inactive|disabled|enabled)(.*)$', name)
                if m:
                    # a state variant: a colour apart from its base name's, and selected != unselected
                    base = m.group(1) + m.group(4)
                    k = (PALETTE.index(pick(base)) + (7 if not m.group(2) and 'in' not in m.group(3)[:2] else 13)) % len(PALETTE)
                    col = PALETTE[k]
                if name.startswith('bg_'):
                    col = backdrop(name, col)
                self.put('drawable/%s.png' % name, png(24, 24, hexrgb(col)))
        if getattr(self, 'need_bg_shape', False):
            self.put('drawable/bg_layout_shape.xml', self.shape_xml('#E0F2F1', corners=True))

    def shape_inline(self, col):
        return ('<shape android:shape="rectangle"><solid android:color="%s"/>'
                '<size android:width="24dp" android:height="24dp"/></shape>' % col)

    def shape_xml(self, col, corners=False):
        c = '<corners android:radius="4dp"/>' if corners else ''
        return ('<?xml version="1.0" encoding="utf-8"?>\n<shape %s android:shape="rectangle">'
                '<solid android:color="%s"/>%s<size android:width="24dp" android:height="24dp"/></shape>\n'
                % (ANDROID_NS, col, c))

    # -- strings -------------------------------------------------------------------------------
    def part_of(self, rel):
        p = self.parts.get(rel) or self.parts_lower.get(rel.lower())
        if p:
            return p
        d = os.path.dirname(rel).lower()
        while d:
            if d in self.folder_part:
                return self.folder_part[d]
            d = os.path.dirname(d)
        return None

    def strings(self):
        P = self.P
        groups = defaultdict(list)
        for name in self.want.get('string', []):
            parts = sorted({self.part_of(f.rel) for f, p in P.names['string'][name]} - {None})
            g = PART_FILES.get(parts[0], 'common') if len(parts) == 1 else 'common'
            groups[g].append(name)
        if 'app_name' not in self.code_strings:
            groups['common'].append('app_name')
        for g in sorted(groups):
            lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
            for name in sorted(groups[g]):
                lines.append('    <string name="%s">%s</string>' % (name, xml_text(self.string_text(name))))
            lines.append('</resources>')
            self.put('values/strings_%s.xml' % g, '\n'.join(lines) + '\n')
        if self.labels:
            lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- labels shown by the generated layouts and menus -->',
                     '<resources>']
            for name in sorted(self.labels):
                if name in self.code_strings:
                    continue
                lines.append('    <string name="%s">%s</string>' % (name, xml_text(self.labels[name])))
            lines.append('</resources>')
            self.put('values/strings_labels.xml', '\n'.join(lines) + '\n')

    def string_text(self, name):
        n = self.P.format_args.get(name, 0)
        if name in SPECIAL_STRINGS:
            s = SPECIAL_STRINGS[name]
        else:
            s = self.P.string_literals.get(name) or humanize(name.strip('_'))
        have = len(re.findall(r'%\d\$s', s))
        if n > have:
            s = s + (':' if have == 0 else '') + ''.join(' %%%d$s' % i for i in range(have + 1, n + 1))
        return s

    # -- values --------------------------------------------------------------------------------
    def colors(self):
        rules = [(r'transparent', '#00000000'), (r'white_trans', '#80FFFFFF'), (r'white', '#FFFFFF'),
                 (r'black_secondary', '#757575'), (r'black', '#212121'), (r'teal_pressed', '#00695C'),
                 (r'teal_shade', '#4DB6AC'), (r'teal', '#00897B'), (r'status_bar', '#00695C'),
                 (r'pdp_primary_header|primary', '#00897B'), (r'gold|club', '#FFB300'),
                 (r'fail|error|red|not_?available|laser', '#E53935'), (r'success|green|GREEN', '#43A047'),
                 (r'orange|ecod', '#FB8C00'), (r'blue', '#1E88E5'), (r'hint', '#9E9E9E'),
                 (r'light_gray|grey_bg|bg_light|border|outer_layer', '#E0E0E0'),
                 (r'deactiv|gray|grey|secondary|new_gray', '#9E9E9E'), (r'text|price|names', '#424242'),
                 (r'tab', '#00897B'), (r'rating', '#FFB300')]
        lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
        for name in self.want.get('color', []):
            m = re.search(r'(?<![0-9a-fA-F])([0-9a-fA-F]{6})(?![0-9a-fA-F])', name)
            col = None
            if m and re.search(r'\d', m.group(1)):
                col = '#' + m.group(1).upper()
            else:
                for pat, c in rules:
                    if re.search(pat, name, re.I):
                        col = c
                        break
            lines.append('    <color name="%s">%s</color>' % (name, col or pick(name)))
        lines.append('</resources>')
        self.put('values/colors.xml', '\n'.join(lines) + '\n')

    def dimens(self):
        lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
        for name in self.want.get('dimen', []):
            m = re.search(r'(\d+)', name)
            unit = 'sp' if re.search(r'text|font', name) else 'dp'
            if m:
                v = m.group(1)
            elif 'angle' in name:
                v = '0'
            elif re.search(r'stroke|height_bar|ratingbar', name):
                v = '4'
            elif 'height' in name or 'size' in name:
                v = '40'
            else:
                v = '8'
            lines.append('    <dimen name="%s">%s%s</dimen>' % (name, v, unit))
        lines.append('</resources>')
        self.put('values/dimens.xml', '\n'.join(lines) + '\n')

    def integers(self):
        names = self.want.get('integer', [])
        if not names:
            return
        lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
        for name in names:
            m = re.search(r'(\d+)', name)
            v = m.group(1) if m else ('40' if 'length' in name else '4' if 'width' in name else '1')
            lines.append('    <integer name="%s">%s</integer>' % (name, v))
        lines.append('</resources>')
        self.put('values/integers.xml', '\n'.join(lines) + '\n')

    def styles(self):
        P = self.P
        lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>',
                 '    <style name="AppTheme" parent="Theme.MaterialComponents.Light.NoActionBar">',
                 '        <item name="colorPrimary">@color/%s</item>' % self.color_or('teal_primary'),
                 '        <item name="colorPrimaryDark">@color/%s</item>' % self.color_or('status_bar'),
                 '        <item name="colorAccent">@color/%s</item>' % self.color_or('orange'),
                 '    </style>']
        for name in self.want.get('style', []):
            uses = P.names['style'][name]
            parent = None
            for f, p in uses:
                ctx = f.code[max(0, p - 160):p]
                if re.search(r'TextAppearance\s*\([^;]*$', ctx):
                    parent = '@android:style/TextAppearance.Small'
                elif 'AlertDialog' in f.imports:
                    parent = ('Theme.AppCompat.Light.Dialog.Alert' if f.imports['AlertDialog'].startswith('androidx')
                              else '@android:style/Theme.Material.Light.Dialog.Alert')
                elif 'Dialog' in name or 'Theme' in name:
                    parent = 'Theme.AppCompat.Light.Dialog'
            parent = parent or '@android:style/TextAppearance'
            sname = name.replace('_', '.')
            body = ''
            if 'TextAppearance' in parent:
                body = '\n        <item name="android:textColor">@color/%s</item>\n    ' % self.color_or('black_secondary')
            lines.append('    <style name="%s" parent="%s">%s</style>' % (sname, parent, body))
        lines.append('</resources>')
        self.put('values/styles.xml', '\n'.join(lines) + '\n')

    def color_or(self, name):
        cols = self.want.get('color', [])
        if name in cols:
            return name
        return cols[0] if cols else name

    def styleables(self):
        P = self.P
        if not self.want.get('styleable'):
            return
        attrs = OrderedDict()
        lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
        for name in self.want['styleable']:
            lines.append('    <declare-styleable name="%s">' % name)
            for idx, var, fmt in P.styleables.get(name, []):
                # aapt orders a styleable's attrs by name; the code reads them by index
                an = '%s_%d_%s' % (name, idx, var)
                lines.append('        <attr name="%s" format="%s"/>' % (an, fmt))
            lines.append('    </declare-styleable>')
        lines.append('</resources>')
        self.put('values/attrs.xml', '\n'.join(lines) + '\n')

    def anims(self):
        for name in self.want.get('anim', []):
            self.put('anim/%s.xml' % name, anim_xml(name))

    def mipmaps(self):
        for name in self.want.get('mipmap', []):
            self.put('mipmap/%s.png' % name, png(48, 48, hexrgb('#00897B'), 'circle' if 'round' in name else 'square'))

    def ids(self):
        P = self.P
        all_ids = set(self.want.get('id', [])) | set(P.runtime.get('id', ()))
        rest = sorted(all_ids - self.defined_ids)
        if not rest:
            return
        lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
        for i in rest:
            lines.append('    <item type="id" name="%s"/>' % i)
        lines.append('</resources>')
        self.put('values/ids.xml', '\n'.join(lines) + '\n')


def anim_xml(name):
    head = '<?xml version="1.0" encoding="utf-8"?>\n'
    dur = 600 if 'slow' in name else 300
    n = name.lower()

    def tr(fx='0', tx='0', fy='0', ty='0', d=dur, extra=''):
        return ('%s<translate %s android:duration="%d" android:fromXDelta="%s" android:toXDelta="%s" '
                'android:fromYDelta="%s" android:toYDelta="%s"%s/>\n' % (head, ANDROID_NS, d, fx, tx, fy, ty, extra))

    if 'fade_in' in n:
        return '%s<alpha %s android:duration="%d" android:fromAlpha="0" android:toAlpha="1"/>\n' % (head, ANDROID_NS, dur)
    if 'fade_out' in n:
        return '%s<alpha %s android:duration="%d" android:fromAlpha="1" android:toAlpha="0"/>\n' % (head, ANDROID_NS, dur)
    if 'shake' in n:
        return tr('0', '5%', extra=' android:interpolator="@android:anim/cycle_interpolator" android:repeatCount="3"')
    if 'stay' in n:
        return tr()
    dirs = {('in', 'left'): ('-100%', '0', '0', '0'), ('in', 'right'): ('100%', '0', '0', '0'),
            ('in', 'up'): ('0', '0', '100%', '0'), ('in', 'down'): ('0', '0', '-100%', '0'),
            ('out', 'left'): ('0', '-100%', '0', '0'), ('out', 'right'): ('0', '100%', '0', '0'),
            ('out', 'up'): ('0', '0', '0', '-100%'), ('out', 'down'): ('0', '0', '0', '100%')}
    for (io, d), v in dirs.items():
        if re.search(r'(slide_)?%s_%s' % (io, d), n):
            return tr(*v)
    if 'enter' in n:
        if 'placed' in n or 'scale' in n or 'zoom' in n:
            return ('%s<scale %s android:duration="%d" android:fromXScale="0.5" android:toXScale="1" android:fromYScale="0.5" '
                    'android:toYScale="1" android:pivotX="50%%" android:pivotY="50%%"/>\n' % (head, ANDROID_NS, dur))
        return tr('100%', '0')
    if 'exit' in n:
        if 'placed' in n:
            return '%s<alpha %s android:duration="%d" android:fromAlpha="1" android:toAlpha="0"/>\n' % (head, ANDROID_NS, dur)
        return tr('0', '-100%')
    return '%s<alpha %s android:duration="%d" android:fromAlpha="0" android:toAlpha="1"/>\n' % (head, ANDROID_NS, dur)
