"""What resgen knows about Android view classes: names that inflate without a package, AndroidX/
material names for android.support ones, the superclass of each, and which are ViewGroups."""

# class simple name (framework) or FQN -> superclass (same notation)
SUPER = {
    'View': None,
    'TextView': 'View', 'Button': 'TextView', 'EditText': 'TextView', 'AutoCompleteTextView': 'EditText',
    'MultiAutoCompleteTextView': 'AutoCompleteTextView', 'CheckedTextView': 'TextView',
    'CompoundButton': 'Button', 'CheckBox': 'CompoundButton', 'RadioButton': 'CompoundButton',
    'Switch': 'CompoundButton', 'ToggleButton': 'CompoundButton', 'Chronometer': 'TextView',
    'TextClock': 'TextView', 'DigitalClock': 'TextView',
    'ImageView': 'View', 'ImageButton': 'ImageView', 'QuickContactBadge': 'ImageView',
    'ProgressBar': 'View', 'AbsSeekBar': 'ProgressBar', 'SeekBar': 'AbsSeekBar', 'RatingBar': 'AbsSeekBar',
    'SurfaceView': 'View', 'VideoView': 'SurfaceView', 'TextureView': 'View', 'ViewStub': 'View',
    'Space': 'View', 'AnalogClock': 'View',
    'ViewGroup': 'View', 'LinearLayout': 'ViewGroup', 'RelativeLayout': 'ViewGroup', 'FrameLayout': 'ViewGroup',
    'GridLayout': 'ViewGroup', 'TableLayout': 'LinearLayout', 'TableRow': 'LinearLayout',
    'RadioGroup': 'LinearLayout', 'AbsoluteLayout': 'ViewGroup', 'WebView': 'AbsoluteLayout',
    'ScrollView': 'FrameLayout', 'HorizontalScrollView': 'FrameLayout', 'ViewAnimator': 'FrameLayout',
    'ViewFlipper': 'ViewAnimator', 'ViewSwitcher': 'ViewAnimator', 'TextSwitcher': 'ViewSwitcher',
    'ImageSwitcher': 'ViewSwitcher', 'AdapterView': 'ViewGroup', 'AbsListView': 'AdapterView',
    'ListView': 'AbsListView', 'GridView': 'AbsListView', 'ExpandableListView': 'ListView',
    'AbsSpinner': 'AdapterView', 'Spinner': 'AbsSpinner', 'Gallery': 'AbsSpinner', 'StackView': 'AdapterView',
    'AdapterViewFlipper': 'AdapterView', 'SearchView': 'LinearLayout', 'NumberPicker': 'LinearLayout',
    'DatePicker': 'FrameLayout', 'TimePicker': 'FrameLayout', 'CalendarView': 'FrameLayout',
    'TabHost': 'FrameLayout', 'TabWidget': 'LinearLayout', 'Toolbar': 'ViewGroup', 'MediaController': 'FrameLayout',
    'ZoomControls': 'LinearLayout',
    # androidx
    'androidx.recyclerview.widget.RecyclerView': 'ViewGroup',
    'androidx.cardview.widget.CardView': 'FrameLayout',
    'androidx.appcompat.widget.Toolbar': 'ViewGroup',
    'androidx.appcompat.widget.SearchView': 'LinearLayout',
    'androidx.appcompat.widget.SwitchCompat': 'CompoundButton',
    'androidx.appcompat.widget.AppCompatTextView': 'TextView',
    'androidx.appcompat.widget.AppCompatButton': 'Button',
    'androidx.appcompat.widget.AppCompatEditText': 'EditText',
    'androidx.appcompat.widget.AppCompatImageView': 'ImageView',
    'androidx.appcompat.widget.AppCompatImageButton': 'ImageButton',
    'androidx.appcompat.widget.AppCompatCheckBox': 'CheckBox',
    'androidx.appcompat.widget.AppCompatRadioButton': 'RadioButton',
    'androidx.appcompat.widget.AppCompatSpinner': 'Spinner',
    'androidx.appcompat.widget.AppCompatRatingBar': 'RatingBar',
    'androidx.appcompat.widget.AppCompatSeekBar': 'SeekBar',
    'androidx.appcompat.widget.AppCompatAutoCompleteTextView': 'AutoCompleteTextView',
    'androidx.appcompat.widget.LinearLayoutCompat': 'ViewGroup',
    'androidx.viewpager.widget.ViewPager': 'ViewGroup',
    'androidx.viewpager2.widget.ViewPager2': 'ViewGroup',
    'androidx.drawerlayout.widget.DrawerLayout': 'ViewGroup',
    'androidx.swiperefreshlayout.widget.SwipeRefreshLayout': 'ViewGroup',
    'androidx.core.widget.NestedScrollView': 'FrameLayout',
    'androidx.coordinatorlayout.widget.CoordinatorLayout': 'ViewGroup',
    'androidx.constraintlayout.widget.ConstraintLayout': 'ViewGroup',
    'com.google.android.material.tabs.TabLayout': 'HorizontalScrollView',
    'com.google.android.material.textfield.TextInputLayout': 'LinearLayout',
    'com.google.android.material.textfield.TextInputEditText': 'androidx.appcompat.widget.AppCompatEditText',
    'com.google.android.material.appbar.AppBarLayout': 'LinearLayout',
    'com.google.android.material.appbar.CollapsingToolbarLayout': 'FrameLayout',
    'com.google.android.material.floatingactionbutton.FloatingActionButton': 'ImageButton',
    'com.google.android.material.bottomnavigation.BottomNavigationView': 'FrameLayout',
    'com.google.android.material.navigation.NavigationView': 'FrameLayout',
    'com.google.android.material.card.MaterialCardView': 'androidx.cardview.widget.CardView',
    'com.google.android.material.button.MaterialButton': 'androidx.appcompat.widget.AppCompatButton',
    'com.google.android.material.chip.Chip': 'androidx.appcompat.widget.AppCompatCheckBox',
    'com.google.android.material.chip.ChipGroup': 'ViewGroup',
    'com.google.android.material.switchmaterial.SwitchMaterial': 'androidx.appcompat.widget.SwitchCompat',
    'com.makeramen.roundedimageview.RoundedImageView': 'ImageView',
    'de.hdodenhof.circleimageview.CircleImageView': 'ImageView',
    'com.airbnb.lottie.LottieAnimationView': 'ImageView',
    'com.facebook.shimmer.ShimmerFrameLayout': 'FrameLayout',
    'com.facebook.login.widget.LoginButton': 'Button',
    'com.google.android.gms.common.SignInButton': 'FrameLayout',
    'com.google.android.gms.maps.MapView': 'FrameLayout',
    'com.google.android.gms.ads.AdView': 'ViewGroup',
}

SUPPORT_TO_X = {
    'android.support.v7.widget.RecyclerView': 'androidx.recyclerview.widget.RecyclerView',
    'android.support.v7.widget.CardView': 'androidx.cardview.widget.CardView',
    'android.support.v7.widget.Toolbar': 'androidx.appcompat.widget.Toolbar',
    'android.support.v7.widget.SearchView': 'androidx.appcompat.widget.SearchView',
    'android.support.v7.widget.SwitchCompat': 'androidx.appcompat.widget.SwitchCompat',
    'android.support.v7.widget.LinearLayoutCompat': 'androidx.appcompat.widget.LinearLayoutCompat',
    'android.support.v4.view.ViewPager': 'androidx.viewpager.widget.ViewPager',
    'android.support.v4.widget.DrawerLayout': 'androidx.drawerlayout.widget.DrawerLayout',
    'android.support.v4.widget.SwipeRefreshLayout': 'androidx.swiperefreshlayout.widget.SwipeRefreshLayout',
    'android.support.v4.widget.NestedScrollView': 'androidx.core.widget.NestedScrollView',
    'android.support.design.widget.TabLayout': 'com.google.android.material.tabs.TabLayout',
    'android.support.design.widget.TextInputLayout': 'com.google.android.material.textfield.TextInputLayout',
    'android.support.design.widget.TextInputEditText': 'com.google.android.material.textfield.TextInputEditText',
    'android.support.design.widget.CoordinatorLayout': 'androidx.coordinatorlayout.widget.CoordinatorLayout',
    'android.support.design.widget.AppBarLayout': 'com.google.android.material.appbar.AppBarLayout',
    'android.support.design.widget.CollapsingToolbarLayout': 'com.google.android.material.appbar.CollapsingToolbarLayout',
    'android.support.design.widget.FloatingActionButton': 'com.google.android.material.floatingactionbutton.FloatingActionButton',
    'android.support.design.widget.BottomNavigationView': 'com.google.android.material.bottomnavigation.BottomNavigationView',
    'android.support.design.widget.NavigationView': 'com.google.android.material.navigation.NavigationView',
    'android.support.constraint.ConstraintLayout': 'androidx.constraintlayout.widget.ConstraintLayout',
}

# simple names that a file may use without an import we can see (wildcard import, same-named
# class): their usual class
DEFAULT_FQN = {
    'RecyclerView': 'androidx.recyclerview.widget.RecyclerView',
    'CardView': 'androidx.cardview.widget.CardView',
    'ViewPager': 'androidx.viewpager.widget.ViewPager',
    'ViewPager2': 'androidx.viewpager2.widget.ViewPager2',
    'DrawerLayout': 'androidx.drawerlayout.widget.DrawerLayout',
    'SwipeRefreshLayout': 'androidx.swiperefreshlayout.widget.SwipeRefreshLayout',
    'NestedScrollView': 'androidx.core.widget.NestedScrollView',
    'CoordinatorLayout': 'androidx.coordinatorlayout.widget.CoordinatorLayout',
    'ConstraintLayout': 'androidx.constraintlayout.widget.ConstraintLayout',
    'TabLayout': 'com.google.android.material.tabs.TabLayout',
    'TextInputLayout': 'com.google.android.material.textfield.TextInputLayout',
    'TextInputEditText': 'com.google.android.material.textfield.TextInputEditText',
    'AppBarLayout': 'com.google.android.material.appbar.AppBarLayout',
    'SwitchCompat': 'androidx.appcompat.widget.SwitchCompat',
    'AppCompatTextView': 'androidx.appcompat.widget.AppCompatTextView',
    'AppCompatButton': 'androidx.appcompat.widget.AppCompatButton',
    'AppCompatEditText': 'androidx.appcompat.widget.AppCompatEditText',
    'AppCompatImageView': 'androidx.appcompat.widget.AppCompatImageView',
    'AppCompatCheckBox': 'androidx.appcompat.widget.AppCompatCheckBox',
    'AppCompatRadioButton': 'androidx.appcompat.widget.AppCompatRadioButton',
    'AppCompatSpinner': 'androidx.appcompat.widget.AppCompatSpinner',
    'FloatingActionButton': 'com.google.android.material.floatingactionbutton.FloatingActionButton',
    'BottomNavigationView': 'com.google.android.material.bottomnavigation.BottomNavigationView',
    'NavigationView': 'com.google.android.material.navigation.NavigationView',
    'RoundedImageView': 'com.makeramen.roundedimageview.RoundedImageView',
    'CircleImageView': 'de.hdodenhof.circleimageview.CircleImageView',
    'LottieAnimationView': 'com.airbnb.lottie.LottieAnimationView',
    'ShimmerFrameLayout': 'com.facebook.shimmer.ShimmerFrameLayout',
    'MaterialButton': 'com.google.android.material.button.MaterialButton',
    'MaterialCardView': 'com.google.android.material.card.MaterialCardView',
}

FRAMEWORK_PKGS = ('android.widget.', 'android.view.', 'android.webkit.')

# concrete stand-ins for abstract classes in a layout
CONCRETE = {'ViewGroup': 'LinearLayout', 'AdapterView': 'ListView', 'AbsListView': 'ListView',
            'CompoundButton': 'CheckBox', 'AbsSeekBar': 'SeekBar', 'AbsSpinner': 'Spinner',
            'ViewAnimator': 'ViewFlipper', 'ViewSwitcher': 'ViewFlipper', 'AbsoluteLayout': 'FrameLayout'}

# views that fill the space they get (weight 1 in a screen)
FILLERS = {'ListView', 'GridView', 'ExpandableListView', 'WebView', 'ScrollView', 'VideoView',
           'androidx.recyclerview.widget.RecyclerView', 'androidx.viewpager.widget.ViewPager',
           'androidx.viewpager2.widget.ViewPager2', 'androidx.core.widget.NestedScrollView',
           'androidx.swiperefreshlayout.widget.SwipeRefreshLayout'}

# ViewGroups that can't take children from XML (or only special ones)
NO_CHILDREN = {'ListView', 'GridView', 'ExpandableListView', 'Spinner', 'Gallery', 'StackView',
               'AdapterViewFlipper', 'WebView', 'androidx.recyclerview.widget.RecyclerView',
               'androidx.viewpager.widget.ViewPager', 'androidx.viewpager2.widget.ViewPager2',
               'com.google.android.material.tabs.TabLayout',
               'androidx.drawerlayout.widget.DrawerLayout', 'SearchView', 'androidx.appcompat.widget.SearchView',
               'NumberPicker', 'DatePicker', 'TimePicker', 'CalendarView', 'TabWidget',
               'com.google.android.material.bottomnavigation.BottomNavigationView',
               'com.google.android.material.navigation.NavigationView', 'com.google.android.gms.ads.AdView',
               'com.google.android.gms.maps.MapView', 'com.google.android.gms.common.SignInButton'}

ONE_CHILD = {'ScrollView', 'HorizontalScrollView', 'androidx.core.widget.NestedScrollView'}


class Hierarchy:
    """Superclass lookup over the built-in table plus the project's own view classes."""

    def __init__(self):
        self.extra = {}

    def parent(self, t):
        if t in SUPER:
            return SUPER[t]
        return self.extra.get(t)

    def chain(self, t):
        out, seen = [], set()
        while t and t not in seen:
            out.append(t)
            seen.add(t)
            t = self.parent(t)
        return out

    def known(self, t):
        return 'View' in self.chain(t)

    def is_a(self, t, base):
        return base in self.chain(t)

    def is_group(self, t):
        c = self.chain(t)
        if 'ViewGroup' in c:
            return True
        if 'View' in c:
            return False
        s = t.rsplit('.', 1)[-1]
        return s.endswith(('Layout', 'Group', 'Pager', 'ScrollView', 'RecyclerView', 'ListView', 'GridView',
                           'Toolbar', 'NavigationView', 'CardView'))

    def framework_base(self, t):
        """Nearest class in the chain with a built-in entry."""
        for c in self.chain(t):
            if c in SUPER:
                return c
        return None
