#!/usr/bin/env python3
"""Writes the placeholder data files the game opens into src/main/resources.

Formats (all little-endian): packs, arrays, texts and "/0" as GLLib's pack reader defines them;
sprites as TileMap.loadData reads them with the Config switches; layouts as Hud.enterScreen reads
them. Art is one solid rectangle per shape; words are drawn with the 5x7 font below.
"""
import io
import math
import os
import struct
import wave
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def pack(entries):
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    return struct.pack('<H%dI' % len(offsets), len(entries), *offsets) + b''.join(entries)


def array(values, short=True):
    return struct.pack('<BI%d%s' % (len(values), 'h' if short else 'i'), 1 if short else 2, len(values), *values)


def texts(strings):
    data = [s.encode('utf-8') for s in strings]
    return struct.pack('<H', len(data)) + b''.join(struct.pack('<H', len(s)) + s for s in data)


# 5x7 font: the character, then 7 rows of 5 dots in hex (0x10 = left dot).
GLYPHS = {t[0]: bytes.fromhex(t[1:]) for t in '''
00E11131519110E 1040C040404040E 20E11010204081F 31F02040201110E 402060A121F0202 51F101E0101110E
60608101E11110E 71F010204080808 80E11110E11110E 90E11110F01020C A0E1111111F1111 B1E11111E11111E
C0E11101010110E D1C12111111121C E1F10101E10101F F1F10101E101010 G0E11101711110F H1111111F111111
I0E04040404040E J0702020202120C K11121418141211 L1010101010101F M111B1515111111 N11111915131111
O0E11111111110E P1E11111E101010 Q0E11111115120D R1E11111E141211 S0F10100E01011E T1F040404040404
U1111111111110E V11111111110A04 W1111111515150A X11110A040A1111 Y1111110A040404 Z1F01020408101F
!04040404040004 "0A0A0A00000000 #0A0A1F0A1F0A0A $040F140E051E04 %18190204081303 &0C12140815120D
'04040800000000 (02040808080402 )08040202020408 *0004150E150400 +0004041F040400 ,000000000C0408
-0000001F000000 .00000000000C0C /00010204081000 :000C0C000C0C00 ;000C0C000C0408 <02040810080402
=00001F001F0000 >08040201020408 ?0E110102040004 [0E08080808080E ]0E02020202020E _0000000000001F
'''.split()}


def word(text, x, y, s, colour):
    """Shapes (x, y, w, h, colour) of the lit runs of each dot row, s pixels a dot."""
    shapes = []
    for i, ch in enumerate(text.upper()):
        for r, bits in enumerate(GLYPHS.get(ch, b'')):
            c = 0
            while c < 5:
                n = 0
                while c + n < 5 and bits >> (4 - c - n) & 1:
                    n += 1
                if n:
                    shapes.append((x + 6 * s * i + c * s, y + r * s, n * s, s, colour))
                c += n or 1
    return shapes


def sprite(frames, anims=None, palettes=None):
    """frames: (shapes, rects); a shape with colour None is an invisible marker (module 253).
    anims: lists of frame indices, one frame time each; by default anim k shows frame k.
    palettes: one colour each; the shapes are then 8-bit modules of colour 0, drawn in the palette's colour."""
    modules, module_data, placements, rects, frame_data = {}, [], [], [], []
    for shapes, frame_rects in frames:
        assert len(shapes) < 256
        frame_data.append(struct.pack('<BHB', len(shapes), len(placements), len(frame_rects)))
        for x, y, w, h, c in shapes:
            if (w, h, c) not in modules:
                modules[w, h, c] = len(modules)
                module_data.append(struct.pack('<BHH', 253 if c is None else 0, w, h) if c is None or palettes
                                   else struct.pack('<BIHH', 254, c, w, h))
            placements.append(struct.pack('<HhhB', modules[w, h, c], x, y, 0))
        rects += [struct.pack('<hhHH', *r) for r in frame_rects]
    aframes, anim_data = [], []
    for a in anims or [[k] for k in range(len(frames))]:
        anim_data.append(struct.pack('<BH', len(a), len(aframes)))
        aframes += [struct.pack('<HBhhB', f, 1, 0, 0, 0) for f in a]
    table = lambda items: struct.pack('<H', len(items)) + b''.join(items)
    pixels = b''
    if palettes:
        pixels = (struct.pack('<HBB%dIH' % len(palettes), 0x8888, len(palettes), 1, *palettes, 0x5602)
                  + b''.join(struct.pack('<H', 0) if c is None else struct.pack('<H', w * h) + bytes(w * h)
                             for w, h, c in modules))
    return (b'\0\0' + struct.pack('<I', 0x349400) + table(module_data) + table(placements) + table(rects)
            + table(frame_data) + table(aframes) + table(anim_data) + pixels)


def box(w, h, colour, text='', s=3, text_colour=0xFFFFFFFF):
    """A frame of one filled rectangle with an optional centred word; its rect is its size."""
    tw = 6 * s * len(text) - s
    return [(0, 0, w, h, colour)] + word(text, (w - tw) // 2, (h - 7 * s) // 2, s, text_colour), [(0, 0, w, h)]


# Fonts: frame 0 holds the line metrics (y of its placements: top, line height, gap), frame 1 the
# fallback glyph, then one frame per character; a glyph's first placement is invisible and its x
# is the advance.
FONT_CHARS = ['?', ' '] + list(GLYPHS)


def font(s, colour):
    """Palette 3 is grey: Hud draws a disabled entry's text in it."""
    frames = [([(0, 0, 0, 0, None), (0, 7 * s, 0, 0, None), (0, 9 * s, 0, 0, None)], [])]
    for ch in FONT_CHARS:
        frames.append(([(4 * s if ch == ' ' else 6 * s, 0, 0, 0, None)] + word(ch, 0, 0, s, colour), []))
    return sprite(frames, [[0]], [colour] * 3 + [GREY])


def char_map():
    """TileMap.loadRemap's table: 128 buckets, bucket k holds (k, frame); lower case uses upper."""
    values = [128]
    for k in range(128):
        ch = chr(k).upper()
        values += [k, FONT_CHARS.index(ch, 1) + 1 if k >= 32 and ch in FONT_CHARS[1:] else 1]
    return array(values)


# Sprite 7 (menu art): frame -> anim of the same number; focused buttons use the next frame. The game draws its
# anim 12 too: the pieces a bag bursts into (Actor.updateApproach), small coins.
WHITE, YELLOW, CYAN, GREY = 0xFFFFFFFF, 0xFFFFE060, 0xFFA0E0FF, 0xFFA0A0A0
BG_TITLE, BG_MENU, BTN, SBTN, PANEL, BAR, BG_LOAD, NONE, TRACK, FILL, BACK = 0, 1, 2, 4, 6, 7, 8, 9, 10, 11, 21
UI = [box(800, 480, 0xFF104850), box(800, 480, 0xFF182848),
      box(240, 56, 0xFF3060A0), box(240, 56, 0xFFE07020),
      box(180, 56, 0xFF407040), box(180, 56, 0xFFD0A000),
      box(480, 260, 0xFF505860), box(480, 50, 0xFF283038), box(800, 480, 0xFF301840),
      ([(0, 0, 0, 0, None)], [(0, 0, 0, 0)]),
      box(400, 24, 0xFF404040), box(400, 24, 0xFF40C040),
      box(16, 16, YELLOW), box(16, 16, YELLOW),
      # 14-20: the animated Play button (anims 14 idle, 15 focused) and, with a game saved, the anims
      # Hud gives it for Continue (18 idle, 19 loop, 20 focused)
      box(240, 56, 0xFF3060A0, 'PLAY'), box(240, 56, 0xFFE07020, 'PLAY'), box(240, 56, 0xFF3060A0, 'PLAY'),
      box(240, 56, 0xFF3060A0, 'PLAY'), box(240, 56, 0xFF3060A0, 'CONTINUE'),
      box(240, 56, 0xFF3060A0, 'CONTINUE'), box(240, 56, 0xFFE07020, 'CONTINUE'),
      box(180, 56, 0xFF903030, 'BACK'), box(180, 56, 0xFFE06060, 'BACK')]
SIZE = {BTN: (240, 56), SBTN: (180, 56), BACK: (180, 56)}
PLAY = 14

# Languages: id -> (pack code, name); the language screen lists them in rank order.
LANGS = {0: ('EN', 'English'), 1: ('FR', 'Francais'), 2: ('DE', 'Deutsch'), 3: ('IT', 'Italiano'),
         4: ('ES', 'Espanol'), 5: ('PT_BR', 'Portugues BR'), 6: ('PT', 'Portugues'), 10: ('PL', 'Polski'),
         11: ('TR', 'Turkce'), 12: ('NL', 'Nederlands'), 15: ('RU', 'Russkij'), 16: ('ZH', 'Zhongwen'),
         20: ('ES_AR', 'Espanol AR')}
LANG_RANKS = [0, 2, 1, 3, 4, 5, 15, 16, 10, 12, 11, 20]  # rank r -> language, action 29 + r (42 last)
LANG_ROWS = [2, 3, 4, 5, 6, 7, 8, 10, 9, 11, 12, 13]  # TouchController's slot list for layout 17
LOGOS = {2: 0, 57: 1, 58: 2, 55: 3, 56: 4, 54: 5, 53: 10, 51: 11, 52: 12, 59: 15, 50: 16, 61: 20}

# Common texts (entry 0 of each language pack); unnamed ids show their number.
TEXT = {0: 'Play', 1: 'Options', 2: 'About', 3: 'Exit', 4: 'Yes', 5: 'No', 6: 'Help', 7: 'Tap to start',
        8: 'Loading', 9: 'Tap to continue', 10: 'Back', 11: 'OK', 24: 'New game', 25: 'Levels',
        27: 'On', 28: 'Off', 29: 'Slot 1', 30: 'Slot 2', 32: 'Resume', 33: 'Restart', 34: 'Menu',
        35: 'More games', 36: 'Effects', 41: 'Music', 75: 'Exit?', 111: 'Version %0', 118: 'Language',
        152: 'Sound', 26: 'Start?', 31: 'Ad', 73: 'Quit to menu?', 81: 'Restart level?', 82: 'Reset game',
        85: 'Reset all progress?', 86: 'Progress reset', 87: 'Game over', 88: 'Retry?', 90: 'Well done!',
        92: 'Slot 2 open', 141: 'More games', 143: 'Overwrite game?', 144: 'Start here?', 145: 'All done!',
        146: 'Watch an ad?', 147: 'Privacy', 148: 'Please choose', 149: 'Terms', 150: 'Last chance?',
        151: 'Are you sure?', 153: 'No network',
        # help pages (GameScreen.levelTextIds: title, text) and the labels of the page-3/4 diagrams
        97: 'Moving', 98: 'Left right: walk', 99: 'Jumping', 100: 'Up: jump, climb', 101: 'Controls',
        103: 'Heroes', 104: 'Switch with 0', 105: 'Items', 106: 'Collect tokens', 107: 'Checkpoints',
        108: 'Respawn there', 109: 'Pause', 110: 'Pause with back', 154: 'Move', 155: 'Jump', 156: 'Act',
        157: 'Points', 158: 'Lives', 159: 'On/Off', 160: 'Tokens', 161: 'Health'}
TEXT.update({12 + r: LANGS[lang][1] for r, lang in enumerate(LANG_RANKS)})
TEXT.update({43 + k: 'Level %d' % (k + 1) for k in range(11)})
TEXT.update({54 + k: 'Tip %d' % (k + 1) for k in range(11)})


# Layout rows (Hud.enterScreen): (type, x, y, body); the row index becomes the id.
def T(x, y, w, h, text=-1, font=0, feat=0, link=-1):
    return 0, x, y, struct.pack('<hhhbbhb', feat, w, h, font, -1, text, link)


def S(image, frame, x, y, rank=-1, action=-1, feat=0):
    return 1, x, y, struct.pack('<hbbbbbb', feat, image, frame, -1, rank, action, -1)


def A(image, anim, x, y, loop=-1, rank=-1, action=-1, focus=-1, feat=0):
    return 2, x, y, struct.pack('<hbbbbbbbbbb', feat, image, anim, -1, rank, action, focus, -1, -1, loop, -1)


def B(x, y, rank, action, frame=BTN):
    """A focusable button (feature 0x40): frame when idle, frame + 1 when focused."""
    return S(7, frame, x, y, rank, action, 0x40)


def label(x, y, text, frame=BTN, link=-1):
    return T(x, y, SIZE[frame][0], SIZE[frame][1], text, link=link)


def layout(n, rows):
    """n rows; the ones not given are empty text rows."""
    rows = [rows.get(i, T(0, 0, 0, 0)) for i in range(n)]
    return b''.join(struct.pack('<BbhhB', t, i, x, y, 11 if t == 2 else 7) + body for i, (t, x, y, body) in enumerate(rows))


BACK_ROW = S(7, BACK, 600, 410, 99, 1)
SOFT_LEFT = S(7, NONE, 0, 0, 100, 2)  # the left soft key fires the focused entry
ys = [110 + 70 * k for k in range(5)]
LAYOUTS = {
    0: layout(3, {0: S(7, BG_LOAD, 0, 0), 1: T(0, 180, 800, 60, 8, 1), 2: S(60, 0, 200, 280)}),
    1: layout(3, {0: S(7, BG_TITLE, 0, 0, 98, 0), 1: A(2, 1, 200, 60, 1), 2: T(0, 330, 800, 60, 7, 1)}),
    2: layout(14, {0: S(7, BG_MENU, 0, 0), 1: A(2, 1, 200, 20, 1),
                   2: A(7, PLAY, 280, 170, PLAY, 0, 26, PLAY + 1, 0x40),  # Hud turns it into Continue
                   # 4: New game, the way to one (and to message 143) while Play is Continue; help is in the options
                   3: B(280, 235, 1, 6), 4: B(280, 300, 2, 3), 8: B(280, 365, 5, 11),
                   5: S(7, BTN, 280, -200, 50, 21, 0x41), 6: S(7, BTN, 280, -200, 51, 41, 0x41),
                   7: S(7, NONE, 0, 0, 100, 7), 9: S(7, NONE, 0, 0, 99, 7),
                   11: label(280, 235, 1), 12: label(280, 300, 24), 13: label(280, 365, 2)}),
    5: layout(8, {0: S(7, PANEL, 160, 100), 1: S(7, BAR, 160, 100), 2: T(160, 100, 480, 50, -1, 1),
                  3: T(180, 160, 440, 110), 4: B(190, 290, 0, -1, SBTN), 5: label(190, 290, 4, SBTN),
                  6: B(430, 290, 1, -1, SBTN), 7: label(430, 290, 5, SBTN)}),
    6: layout(6, {0: S(7, PANEL, 160, 100), 1: S(7, BAR, 160, 100), 2: T(180, 160, 440, 110),
                  # 3: the button, focused (rank 0 = the dialog's cursor): a tap ('5') fires it;
                  # 5: the left soft key (rank 100, action 2) fires the focused button too
                  3: B(310, 290, 0, -1, SBTN), 4: label(310, 290, 11, SBTN), 5: S(7, NONE, 0, 0, 100, 2)}),
    17: layout(28, dict([(0, S(7, BG_MENU, 0, 0)), (1, T(0, 20, 800, 60, 118, 1)), (14, BACK_ROW), (15, SOFT_LEFT)]
                        + [(row, B(20 + 260 * (r % 3), 100 + 70 * (r // 3), r, 42 if r == 11 else 29 + r))
                           for r, row in enumerate(LANG_ROWS)]
                        + [(16 + r, label(20 + 260 * (r % 3), 100 + 70 * (r // 3), 12 + r)) for r in range(12)])),
    # Other menus: minimal rows at the indices the code names.
    15: layout(9, {0: S(7, BG_MENU, 0, 0), 1: T(0, 20, 800, 60, 0, 1), 3: B(280, ys[1], 0, 3),
                   4: label(280, ys[1], 24), 5: B(280, ys[2], 1, 5), 6: label(280, ys[2], 25),
                   7: SOFT_LEFT, 8: BACK_ROW}),
    10: layout(9, {0: S(7, BG_MENU, 0, 0), 3: B(280, ys[1], 0, 15), 4: label(280, ys[1], 29),
                   5: B(280, ys[2], 1, 15), 6: label(280, ys[2], 30, link=5), 7: SOFT_LEFT, 8: BACK_ROW}),
    11: layout(11, dict([(0, S(7, BG_MENU, 0, 0)), (1, T(0, 20, 800, 60, 25, 1)), (2, S(8, 3, 370, 380)),
                         (3, S(8, 2, 370, 80)), (4, BACK_ROW)]
                        + [(5 + k, B(280, 150 + 70 * k, k, 18)) for k in range(3)]
                        + [(8 + k, label(280, 150 + 70 * k, -1, link=5 + k)) for k in range(3)])),
    # options back: [0] to the main menu, the only screen that opens them ([1] would return to 25, 20 or 9)
    4: layout(16, dict([(0, S(7, BG_MENU, 0, 0)), (1, T(0, 20, 800, 60, 1, 1)), (11, SOFT_LEFT),
                        (12, S(7, BACK, 600, 410, 99, 0)),
                        (13, S(8, 0, 200, 410)), (14, S(8, 1, 540, 410)), (15, T(300, 410, 200, 56, -1, 2))]
                       # animated buttons, each named by its label's link: Hud.updateLinkedSlots
                       # disables the one labelled 82 (reset) while nothing is saved
                       + [(3 + 2 * k, A(7, BTN, 280, ys[k], BTN, k, a, BTN + 1, 0x40))
                          for k, a in enumerate([23, 9, 8, 28])]
                       + [(4 + 2 * k, label(280, ys[k], t, link=3 + 2 * k))
                          for k, t in enumerate([141, 152, 82, 118])])),
    14: layout(11, dict([(0, S(7, BG_MENU, 0, 0)), (1, T(0, 20, 800, 60, 1, 1)), (9, SOFT_LEFT), (10, BACK_ROW)]
                        + [(2 + 2 * k, B(280, ys[k + 1], k, a)) for k, a in enumerate([9, 22, 10])]
                        + [(3 + 2 * k, label(280, ys[k + 1], t)) for k, t in enumerate([152, 36, 6])])),
    18: layout(16, {0: S(7, BG_MENU, 0, 0), 1: T(0, 20, 800, 60, 152, 1), 2: S(7, BACK, 600, 410, 99, 1),
                    5: S(7, TRACK, 200, 150), 6: S(7, TRACK, 200, 250),
                    # 7, 8: hidden; their frames name the fills GameScreen.drawHud draws from sprite 49
                    7: S(7, 60, 200, 150, -1, -1, 1), 8: S(7, 60, 200, 250, -1, -1, 1),
                    # the upper slider sets musicVolume (effects, channels 1-9), the lower sfxVolume (music)
                    9: T(200, 100, 400, 40, 36), 11: T(200, 200, 400, 40, 41),
                    12: T(200, 300, 400, 40, 152), 13: B(280, 350, 0, 49), 14: S(49, 0, 0, 0, -1, -1, 1),
                    15: label(280, 350, 159)}),
    7: layout(17, dict([(0, S(7, BG_MENU, 0, 0)), (14, S(7, BACK, 600, 410, 99, 17))]
                       + [(row, B(280, 20 + 62 * k, k, a)) for k, (row, a) in
                          enumerate(zip([2, 4, 6, 8, 10, 12, 15], [23, 17, 14, 24, 12, 10, 9]))]
                       + [(row, T(280, 20 + 62 * k, 240, 56, t, 0, 0, 2 if row == 3 else -1)) for k, (row, t) in
                          enumerate(zip([3, 5, 7, 9, 11, 13, 16], [35, 32, 33, 1, 34, 6, 152]))])),
    8: layout(6, {0: S(7, BG_MENU, 0, 0), 1: T(0, 20, 800, 60, 2, 1), 2: T(100, 100, 600, 240, 111, 0, 16),
                  3: S(7, BACK, 600, 410, 99, 1), 4: S(8, 3, 370, 360), 5: S(7, BACK, 600, 410, 100, 12, 1)}),
    # results: 2 the level's name, the counters Hud fills in (4, 7, 10, 14) beside their labels (3, 6, 9, 13)
    13: layout(17, dict([(0, S(7, BG_MENU, 0, 0)), (1, T(0, 20, 800, 50, 90, 1)), (2, T(0, 70, 800, 40)),
                         (16, T(0, 400, 800, 50, 9, 1))]
                        + [(label, T(150, 130 + 60 * k, 280, 40, text)) for k, (label, text)
                           in enumerate([(3, 157), (6, 160), (9, 158), (13, 161)])]
                        + [(label + 1, T(450, 130 + 60 * k, 200, 40)) for k, label in enumerate([3, 6, 9, 13])])),
    9: layout(35, dict([(0, S(7, BG_MENU, 0, 0)), (1, T(0, 20, 800, 60, 6, 1)), (3, T(100, 120, 600, 200, -1, 0, 16)),
                        (4, T(350, 330, 100, 40, -1, 2)), (5, T(0, 70, 800, 40, -1, 0, 32)),
                        (32, S(8, 1, 500, 410)), (33, S(8, 0, 240, 410)), (34, BACK_ROW)]
                       + [(i, T(100, 120, 600, 40, -1, 0, 128)) for i in range(6, 32)]
                       # page 3 (rows 6-23) and page 4 (rows 24-31); Hud labels rows 18, 19, 8, 26 itself
                       + [(i, T(x, y, 300, 40, t, 0, 128)) for i, x, y, t in
                          [(6, 100, 140, 157), (18, 400, 140, -1), (7, 100, 200, 106), (19, 400, 200, -1),
                           (9, 100, 260, 158), (8, 400, 260, -1), (24, 100, 140, 154), (25, 100, 200, 155),
                           (27, 100, 260, 156), (26, 400, 260, -1)]])),
    19: layout(10, dict([(0, S(7, BG_MENU, 0, 0)), (2, T(100, 30, 600, 80))]
                        + [(4 + 2 * k, B(280, ys[k + 1], k, 46 + k)) for k in range(3)])),
    12: layout(7, {0: S(7, BG_LOAD, 0, 0), 1: S(7, NONE, 0, 0, 98, -1), 2: T(0, 300, 800, 40),
                   3: S(7, TRACK, 200, 240), 4: S(7, FILL, 200, 240), 5: T(0, 400, 800, 50, -1, 1),
                   6: T(0, 100, 800, 60, -1, 1, 32)}),
    3: layout(26, dict([(0, A(49, 3, 10, 10, 3)), (1, T(80, 10, 100, 40)), (9, T(80, 110, 100, 40)),
                        (11, S(49, 11, 730, 10, 99, 16)), (12, S(49, 12, 730, 80, 100, 19)),
                        (17, S(49, 17, 300, 10)), (25, S(49, 25, 300, 80))]
                       + [(2 + k, A(49, 0, 80 + 70 * k, 60, 0)) for k in range(5)]
                       + [(21 + k, A(49, a, 500 + 70 * k, 10, feat=1)) for k, a in enumerate([24, 26, 27])])),  # hidden until a token
    16: layout(5, {k: S(49, 9, x, 410) for k, x in enumerate([20, 680, 560, 140, 260])}),
}

COLOURS = [0xFF3060A0, 0xFFE07020, 0xFF40A040, 0xFFC03030, 0xFF9040C0, 0xFF30A0A0, 0xFFD0D040, 0xFF808080]


def blocks(n, size):
    """A sprite of n frames (and anims), each a block of a rotating colour."""
    return sprite([box(size, size, COLOURS[k % 8]) for k in range(n)])


def png(w, h):
    rows = b''.join(b'\0' + bytes((40, 80, 160) if y < h // 2 else (224, 112, 32)) * w for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def tone(freq=440, ms=250, rate=11025):
    out = io.BytesIO()
    with wave.open(out, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * freq * i / rate)))
                               for i in range(rate * ms // 1000)))
    return out.getvalue()


def main():
    art = [b''] * 69  # "/4": sprites by number; those left empty get plain blocks below
    art[0] = sprite([([(0, 0, 800, 480, 0xFF202020)] + word('SPLASH', 225, 205, 10, WHITE), [(0, 0, 800, 480)])])
    art[1] = art[60] = sprite([box(400, 24, 0xFF40C040)])
    art[7] = sprite(UI)
    # Menu arrows: anims 19 left, 20 right, 21 up, 22 down (Hud draws them); anim k < 19 shows frame k % 4.
    # Each screen offsets the touch box from the arrow its own way: a 120x80 box covers the arrow on all.
    # Speech bubble (GameScreen's cursor message): anims 7-16 open/show/close, 23 the "more" mark; frame 4,
    # whose rect is the text box. Anim 28: the mark of a hero struck (Actor.receiveEvent), frame 5.
    art[8] = sprite([(box(60, 40, 0xFF40A040, t, 2)[0], [(0, 0, 120, 80)]) for t in ['<', '>', 'UP', 'DN']]
                    + [box(240, 80, 0xFF202060), box(24, 24, YELLOW)],
                    [[4] if 7 <= k <= 16 or k == 23 else [5] if k > 23 else [k % 4 if k < 19 else k - 19]
                     for k in range(29)])
    art[49] = blocks(64, 64)
    # The two heroes and the enemy (33): frame 0 the body (rect 0), frame 1 the body and a fist in front (rect 1,
    # the attack box); the attacks show frame 1 (the heroes' anims 29 and 35, the enemy's 3), the enemy's anim 4
    # its hit (pale). A hero's frames mark the body's middle (where Actor draws a sprung trap over a caught hero).
    # Sprite 35, the cart, is a box centred on its position like them (a rider must land right of its x).
    for n, (w, h, c) in {18: (40, 70, 0xFF3070E0), 19: (32, 90, 0xFFE08030), 33: (40, 50, 0xFFC02020),
                         35: (40, 80, 0xFF806040)}.items():
        body = (-w // 2, -h, w, h)
        mark = [(0, -h // 2, 0, 0, None)] if n in (18, 19) else []
        reach = 64 if n == 33 else 24  # the enemy strikes from up to 120 px away (Actor.getDistanceClass)
        art[n] = sprite([([body + (c,)] + mark, [body]), ([body + (c,), (w // 2, -h * 3 // 4, reach, 24, WHITE)] + mark,
                                                          [body, (w // 2, -h * 3 // 4, reach, 24)]),
                         ([body + (c | 0x808080,)] + mark, [body])],
                        [[1] if k in ((3,) if n == 33 else (29, 35)) else [2] if n == 33 and k == 4 else [0]
                         for k in range(128)])
    # Every other sprite: 16 coloured blocks (8-15 paler, apart from the tilesets' colours), 128 anims (levels load
    # and refresh many of them)
    art = [a or sprite([box(40, 40, COLOURS[k % 8] | (0x808080 if k >= 8 else 0)) for k in range(16)],
                       [[k % 16] for k in range(128)]) for a in art]
    # Sprite 21 (pick-up sparkles) gets its palettes merged on load (GameScreen.ensureScreenLoaded, mode 4): it
    # needs two palettes (of one colour; the 16 rectangle modules have no pixel data).
    art[21] += struct.pack('<HBBIIH', 0x8888, 2, 1, 0xFFFFFFFF, 0x80FFFFFF, 0x5602) + bytes(2 * 16)
    for n, lang in LOGOS.items():
        art[n] = sprite([box(400, 120, COLOURS[n % 8], 'TITLE ' + LANGS[lang][0], 5)], [[0], [0]])
    fonts = [font(3, WHITE), font(3, YELLOW), font(2, CYAN)] * 3
    files = {
        '0': struct.pack('<i', 0),
        '1': pack([array([0], False), array([0], False)]),
        '2': pack([char_map()] + fonts + [char_map(), char_map()]),
        # sounds 0-9 music (channel 0), 10-50 effects: a tone each, every one a different pitch
        '3': pack([tone(220 + 20 * k, 250 if k < 10 else 60) for k in range(51)]),
        '4': pack(art),
        '5': pack([png(64, 64)]),
        '7': pack([blocks(16, 40), blocks(16, 40)]),
        '13': pack([LAYOUTS.get(i, b'') for i in range(20)]),
    }
    common = texts([TEXT.get(i, str(i)) for i in range(max(TEXT) + 1)])
    levels = [texts([str(e << 8 | i) for i in range(32)]) for e in range(1, 12)]
    for code, _ in LANGS.values():
        files[code] = pack([common] + levels)
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
        print('%-6s %7d' % ('/' + name, len(data)))


if __name__ == '__main__':
    main()
