#!/usr/bin/env python3
"""Finds layouts whose views fall on each other or leave others no room, in src/main/res/layout:
a LinearLayout of several views with no orientation, a view that takes the whole length of a LinearLayout ahead of
others, three or more views with no place in a frame, relative or constraint layout, a weighted view in a LinearLayout
that wraps its content, a bare View that wraps its content ahead of others in a column (it takes the room left), and a
list view or pager that wraps its content inside a scroll view (one row or 0 px).

    python3 tools/resgen/lint.py [--root DIR]
"""
import argparse
import os
import sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
APP = '{http://schemas.android.com/apk/res-auto}'
STACKS = ('FrameLayout', 'RelativeLayout', 'ConstraintLayout', 'CoordinatorLayout', 'CardView', 'MaterialCardView')
LISTS = ('ListView', 'GridView', 'ExpandableListView', 'ViewPager')  # a RecyclerView measures its rows when it wraps
SCROLLS = ('ScrollView', 'NestedScrollView')
FULL = ('match_parent', 'fill_parent')


def short(tag):
    return tag.split('.')[-1]


def placed(view):
    return any(k.startswith(A + 'layout_') and k not in (A + 'layout_width', A + 'layout_height', A + 'layout_weight')
               and not k.startswith(A + 'layout_margin') or k.startswith(APP + 'layout_constraint') for k in view.attrib)


def faults(path):
    out = []
    parents = {}
    root = ET.parse(path).getroot()
    for e in root.iter():
        for c in e:
            parents[c] = e
    for e in root.iter():
        kids, kind, name = list(e), short(e.tag), e.get(A + 'id', short(e.tag))
        if kind in ('LinearLayout', 'RadioGroup'):
            vertical = e.get(A + 'orientation') == 'vertical'
            if kind == 'LinearLayout' and len(kids) > 1 and A + 'orientation' not in e.attrib:
                out.append('%s: several views and no orientation' % name)
            length = A + ('layout_height' if vertical else 'layout_width')
            for c in kids[:-1]:
                if c.get(length) in FULL:
                    out.append('%s takes the whole %s ahead of other views' % (c.get(A + 'id', short(c.tag)), 'height' if vertical else 'width'))
            if vertical and any(short(c.tag) == 'View' and c.get(A + 'layout_height') == 'wrap_content' for c in kids[:-1]):
                out.append('%s: a bare View that wraps its content takes the room left to the views after it' % name)
            if e.get(length) == 'wrap_content' and any(c.get(A + 'layout_weight') and c.get(length) == '0dp' for c in kids):
                out.append('%s wraps its content, so its weighted view is 0 px' % name)
        if kind in STACKS and len([c for c in kids if not placed(c)]) >= 3:
            out.append('%s: %d views with no place' % (name, len([c for c in kids if not placed(c)])))
        if kind in LISTS and e.get(A + 'layout_height') == 'wrap_content':
            p = parents.get(e)
            while p is not None and short(p.tag) not in SCROLLS:
                p = parents.get(p)
            if p is not None:
                out.append('%s wraps its content inside a scroll view' % name)
    return out


def main():
    ap = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    ap.add_argument('--root', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..'))
    layouts = os.path.join(ap.parse_args().root, 'src', 'main', 'res', 'layout')
    count = 0
    for f in sorted(os.listdir(layouts)):
        for fault in faults(os.path.join(layouts, f)):
            print('%s: %s' % (f[:-4], fault))
            count += 1
    print('%d faults' % count)
    return 1 if count else 0


if __name__ == '__main__':
    sys.exit(main())
