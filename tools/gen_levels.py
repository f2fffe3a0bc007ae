#!/usr/bin/env python3
"""Writes the level files into src/main/resources: tileset packs "/8".."/12", map packs "/15".."/25"
and the level records and scripts "/14" (GameScreen.runLoadStep, phase 1). Actor sprites live in "/4"
(gen_data.py). All eleven levels share one plain map; tables per level as GameScreen declares them.
"""
import os
import struct

import gen_data
from gen_data import box, pack, sprite

LEVEL_FLAGS = [7, 7, 7, 11, 15, 15, 11, 7, 15, 7, 15]  # GameScreen.levelFlags: bit n = map layer n, tileset n
MAP_FILES = ['15', '16', '17', '18', '19', '20', '21', '22', '23', '25', '24']  # GameScreen.levelFiles
TILESET_FILES = ['8', '9', '10', '11', '12']  # GameScreen.backgroundFiles
DATA_INDEX = [0, 2, 4, 6, 8, 10, 12, 14, 16, 20, 18]  # GameScreen.levelDataIndex: records, script + 1

# Collision values of map layer 0 (Actor's tile tests); 255 = -1, empty.
EMPTY, SOLID, LADDER, SLOPE, FLOOR = 255, 2, 8, 6, 4  # FLOOR: ground seen from above (the top-down view)
HERO_ONE, HERO_TWO = 18, 19  # "/4" sprites of the heroes (gen_data.py)
# Sprites the code draws on its own per level: 22 the corner animation of levels 0 and 1 (renderFrame), 24 the
# touch buttons of level 2 (isTwoPlayer), 47 the trap that has caught a hero (Actor.updateTrap) in level 10.
LEVEL_SPRITES = {0: [22], 1: [22], 2: [24], 10: [47]}

COLS, ROWS = 40, 12


def grid():
    """Collision cells, row-major: floor on the two bottom rows, a step, a ledge and a ladder."""
    cells = [[EMPTY] * COLS for _ in range(ROWS)]
    for x in range(COLS):
        cells[ROWS - 1][x] = cells[ROWS - 2][x] = SOLID
    for x in range(COLS):
        cells[0][x] = EMPTY
    for x in (0, COLS - 1):
        for y in range(ROWS):
            cells[y][x] = SOLID
    for x in range(14, 17):
        cells[ROWS - 3][x] = SOLID
    for x in range(24, 30):
        cells[6][x] = SOLID
    for y in range(6, ROWS - 2):
        cells[y][30] = LADDER
    cells[ROWS - 3][34] = SLOPE  # a slope up onto a low block
    for x in range(35, 38):
        cells[ROWS - 3][x] = SOLID
    # Above the ladder a walled yard seen from above (rows 1-5, columns 26-38): a climb that reaches it swaps to the
    # top-down view (Actor, 65536/0 after 262144/36).
    for y in range(0, 7):
        for x in range(25, COLS):
            cells[y][x] = FLOOR if 1 <= y <= 5 and 26 <= x <= 38 else SOLID if y in (0, 6) or x in (25, 39) else cells[y][x]
    cells[6][30] = LADDER
    return cells


def layers(flags):
    """Map pack: for each layer bit set, the cells, their flip bits and (s16 cols, s16 rows). Layers 1 and 2
    share one buffer drawn before the actors (1 first), layer 3 is drawn over the actors."""
    cells = grid()
    # Drawn cells are tileset frames (255 = none): 0 ground, 1 ladder, 2/3 background, 4 grass, 5 hanging leaves,
    # 6 the slope, 7 the floor seen from above.
    drawn = [[{SOLID: 0, LADDER: 1, SLOPE: 6, FLOOR: 7}.get(c, 2 + (x // 4 + y // 4) % 2) for x, c in enumerate(row)]
             for y, row in enumerate(cells)]
    grass = [[4 if y == ROWS - 3 and x % 5 == 2 and cells[y][x] == EMPTY else 255 for x in range(COLS)] for y in range(ROWS)]
    leaves = [[5 if y == 1 and x % 6 == 3 and cells[y][x] == EMPTY else 255 for x in range(COLS)] for y in range(ROWS)]
    entries = []
    for g, rows in enumerate([cells, drawn, grass, leaves]):
        if flags >> g & 1:
            entries += [bytes(v for row in rows for v in row), bytes(COLS * ROWS), struct.pack('<hh', COLS, ROWS)]
    return pack(entries)


def tileset(colour):
    """40x40 frames (see layers)."""
    return sprite([box(40, 40, colour),
                   ([(4, 0, 6, 40, 0xFFC08040), (30, 0, 6, 40, 0xFFC08040), (4, 8, 32, 4, 0xFFC08040),
                     (4, 28, 32, 4, 0xFFC08040)], [(0, 0, 40, 40)]),
                   box(40, 40, 0xFF283858), box(40, 40, 0xFF304068),
                   ([(0, 28, 40, 12, 0xFF40A040)], [(0, 28, 40, 12)]),
                   ([(8, 0, 24, 20, 0xFF308030)], [(8, 0, 24, 20)]),
                   ([(10 * k, 30 - 10 * k, 10, 10 + 10 * k, colour) for k in range(4)], [(0, 0, 40, 40)]),
                   box(40, 40, 0xFFA08860)])


def record(*values):
    return struct.pack('<B%dh' % len(values), len(values), *values)


def hero(kind, ident, x, y, spr, flags):
    """Type 1 / 2 record (Actor.unitTable: flags at 4, sprite at 6, anim at 7); 13 / 12 shorts."""
    r = [kind, ident, x, y, flags, 0, spr, 1] + [0] * (5 if kind == 1 else 4)
    return record(*r)


def records(level):
    # The heroes stand on the floor (row ROWS - 2 starts at y = 400): without flag 4 (the top-down view) type 2 is
    # the player (drawn with the first hero sprite) and type 1 its partner; only actors with flag 0x1000 are moved and
    # drawn.
    data = hero(1, 1, 280, 400, HERO_TWO, 0x1000) + hero(2, 2, 200, 400, HERO_ONE, 0x1000)
    if level == 2:
        # GameScreen.isTwoPlayer level: Actor.resetLevel makes the type 21 unit (controlUnit) the player.
        data += record(21, 3, 400, 400, 0x1000, 0, 36, 1, 0, 0, 0, 0)
    # The exit door: a level-end trigger (type 81 at [2],[3] size [6],[7], kind [8] 0 with [10] 3 = the player
    # in it presses up, action [9] 5, [13] -1 = no exit actor to walk to), a column x 40-140 at the left wall,
    # a short walk back from the start (clear of it, so up there jumps): a player can end every level soon,
    # so the whole campaign can be played from the menus.
    # A camera zone (type 80 at [2],[3] size [6],[7], kind [8] 3) over the whole map that holds the camera's top
    # ([12] bit 2) at the map's top edge; Actor.updateCamera itself only limits the bottom.
    return (data + record(81, 20, 40, 0, 0x1000, 0, 100, 400, 0, 5, 3, -1, 0, -1, 0, 0, 0, 0, 0)
            + record(80, 21, 0, 0, ACTIVE, 0, COLS * 40, ROWS * 40, 3, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0))


def script(preload, chunks=()):
    """GameScreen.parseScript: one chunk that no trigger starts (id 32000), its type-3 entries name
    sprites the code spawns actors with (swapPlayers: sprite 6), so the level loads them; then `chunks`."""
    return (struct.pack('<bhBH', 1 + len(chunks), 32000, len(preload), 0)
            + b''.join(struct.pack('<BBhh', 3, 0, s, 0) for s in preload) + b''.join(chunks))


# Play objects, in front of the player (hero one at x 200, feet y 400). Sprites: plain "/4" blocks
# (anim k = block k % 16, rect 0 = the 40x40 block from the position).
PICKUP, CHECKPOINT, HAZARD = 30, 31, 32
ACTIVE = 0x1000
TALK = 1  # script chunk id the trigger starts
THROW = 2  # script chunk id of the sixth level's trigger
SWITCH = 3  # script chunk id of the eighth level's switch


def trigger(serial, x, chunk):
    """A trigger (type 81) 100 px square on the floor from x: the player in it starts script chunk [13]."""
    return record(81, serial, x, 300, ACTIVE | 2, 0, 100, 100, 0, 0, 0, 0, 0, chunk, 0, 0, 0, 0, 0)


def pickup(serial, x, y, anim):
    """A pick-up (type 3, sprite PICKUP) whose anim says what it gives (Actor case 3)."""
    return record(3, serial, x, y, ACTIVE, 0, PICKUP, anim, 0, 0, 0, 0, 0)


def play_objects():
    return (pickup(10, 190, 340, 8)      # pick-up: extra life (anim 8)
            + pickup(11, 170, 350, 13)   # pick-up: key (anim 13)
            + trigger(12, 150, TALK)
            # checkpoint (state table 21) beyond the step, its box -20,-80 40x80 around its feet, respawn point
            # [12],[13] where the script's walk ends; further on, on the way to the ladder, a hazard zone ([10] = 1)
            # in which the player loses a life
            + record(27, 13, 700, 400, ACTIVE, 0, CHECKPOINT, 0, -20, -80, 40, 80, 760, 400, 0, 0, 0, 0)
            + record(29, 14, 1000, 360, ACTIVE, 0, HAZARD, 0, 0, 0, 1, 0, 0, 0, 0))


def tokens():
    """Three token pieces (anim 9) on the way to the step in the quieter levels (the third level's player
    starts at x 400): three of them give a life. In the door, a pick-up of anim 10 that the results count
    (Actor.lifeCount)."""
    return b''.join(pickup(15 + k, 450 + 40 * k, 360, 9) for k in range(3)) + pickup(23, 60, 360, 10)


def yard_lock():
    """In the yard (the top-down view): a key (anim 13) up from the ladder and a lock (type 25 with flag 4, kind [11] 8:
    UnitTemplates.templates[19] anim 6, state 1006) at its top; a hero with the key who steps on it opens it (1008).
    Over the ladder's top, a trigger of kind [8] 4 marks the heroes in it (flag 64): there, down takes them back down."""
    return (pickup(18, 1200, 120, 13)
            + record(25, 19, 1340, 60, ACTIVE | 4, 0, PICKUP, 6, -1, 0, 0, 8, 0, -1, 0, 0, 0, 0, 0)
            + record(81, 22, 1200, 200, ACTIVE, 0, 40, 80, 4, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0))


def cart():
    """A cart (type 34 with flag 4, sprite 35 anim 14: UnitTemplates.templates[25]) on the floor in front of the
    heroes, x 320-360, 80 high: a hero beside it who jumps lands on it (in its upper half), and then left and right
    drive it; [8] 0 = no hit point."""
    return record(34, 60, 340, 400, ACTIVE | 4, 0, 35, 14, 0, 0, 0, 0, 0)


def lift():
    """A lift (type 15, sprite 16 anim 6: state 1020 of UnitTemplates.templates[10]) set in the floor in front of
    the heroes: it waits for the player to stand on it ([12] -1), then (1021) moves to its first path node ([11]),
    a type 80 record (next node [6], none; wait [7]; speed [8], 0 = the default) at the ledges' height."""
    return (record(15, 30, 320, 399, ACTIVE, 0, 16, 6, 0, 0, 0, 31, -1, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0)
            + record(80, 31, 320, 239, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0))


def enemy():
    """An enemy (type 7, sprite 33, kind [12] 1, a guard: UnitTemplates.templates[2]) on the floor in front of the heroes: it
    turns to a hero who comes near, strikes at one in reach and falls to one strike; [14] 0 = nothing dropped."""
    return record(7, 40, 440, 400, ACTIVE, 0, 33, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0)


def walker():
    """An enemy of kind [12] 0 (type 7, sprite 33) beyond the step: it walks to and fro between [8] and [9] (offsets from
    its x: x 760-1080) and waits [10]/[11] ms at each end; a hero who comes near is chased and struck, as by the guard."""
    return record(7, 90, 900, 400, ACTIVE, 0, 33, 0, -140, 180, 500, 500, 0, 0, 0, 0, 0, 0, 0, 0, 0)


def talk_chunk():
    """Chunk TALK: step 0 a speech bubble on hero one (op 104: actor 1, text 0 of the level's text entry),
    steps 20/21 switch to hero two and back (op 125: 0 = firstPlayer, 1 = defaultSprite), then hero one is
    walked to x 760 by step 60 (op 11 on a kind-2 entry bound to serial 1)."""
    bubble = (struct.pack('<BBH', 0, 0, 3) + struct.pack('<hBBhh', 0, 1, 104, 1, 0)
              + struct.pack('<hBBh', 20, 1, 125, 0) + struct.pack('<hBBh', 21, 1, 125, 1))
    walk = struct.pack('<BBhH', 2, 0, 1, 1) + struct.pack('<hBBhh', 60, 1, 11, 760, 400)
    return struct.pack('<hBH', TALK, 2, 0) + bubble + walk


def throw_chunk():
    """Chunk THROW: step 0 holds the player for a throw (op 37 with one argument, 7, on a kind-2 entry bound to
    serial 2); key 5 throws it."""
    return struct.pack('<hBH', THROW, 1, 0) + struct.pack('<BBhH', 2, 0, 2, 1) + struct.pack('<hBBh', 0, 1, 37, 7)


def switch():
    """A switch (type 25, sprite PICKUP anim 5: UnitTemplates.templates[19], state 1004) on the floor at x 320: a hero
    inside it who acts presses it (1005), and it runs chunk SWITCH ([16]); [8] -1 links no platform, [13] -1 no area."""
    return record(25, 70, 320, 360, ACTIVE, 0, PICKUP, 5, -1, 0, 0, 0, 0, -1, 0, 0, SWITCH, 0, 0)


def switch_chunk():
    """Chunk SWITCH: step 0 switches to hero one (op 125: 1 = defaultSprite, as in chunk TALK)."""
    return struct.pack('<hBH', SWITCH, 1, 0) + struct.pack('<BBH', 0, 0, 1) + struct.pack('<hBBh', 0, 1, 125, 1)


def trap():
    """A trap (type 41, the plain block 12) in the yard just above the ladder: it catches the hero who steps on it."""
    return record(41, 50, 1200, 200, ACTIVE, 0, PICKUP, 12, 0, 0, 0, 0, 0)


def push_block():
    """A block (type 14, the plain block 11: UnitTemplates.templates[28], state 1011) on the floor at x 320: a hero
    standing at it grabs it, and key 5 then pushes and pulls it; an obstacle (type 18, block 10: UnitTemplates.templates[12])
    at x 400 (short of the token pieces) stops it."""
    return (record(14, 80, 320, 360, ACTIVE, 0, PICKUP, 11, 0, 0, 0, 0, 0)
            + record(18, 81, 400, 360, ACTIVE, 0, PICKUP, 10, 0, 0, 0, 0, 0))


# What a level holds beside its heroes, door, camera zone and pick-ups, and the script chunks its objects start.
# The fifth level's guard has a pick-up of a point of health (anim 6) behind the heroes, by the door.
LEVEL_OBJECTS = {1: lift, 4: lambda: enemy() + pickup(41, 100, 360, 6), 5: lambda: trigger(60, 300, THROW),
                 7: lambda: switch() + walker(), 8: push_block, 9: cart, 10: trap}
LEVEL_CHUNKS = {0: [talk_chunk], 5: [throw_chunk], 7: [switch_chunk]}


def main():
    out = gen_data.OUT
    files = {}
    for k, name in enumerate(TILESET_FILES):
        files[name] = pack([tileset(gen_data.COLOURS[(k + j) % 8]) for j in range(3)])
    for level, name in enumerate(MAP_FILES):
        files[name] = layers(LEVEL_FLAGS[level])
    level_data = [b''] * 22
    for level, k in enumerate(DATA_INDEX):
        play = level == 0  # the play objects stand in the first level only (the others stay quiet)
        objects = LEVEL_OBJECTS.get(level)
        level_data[k] = (records(level) + (play_objects() if play else tokens() + yard_lock())
                         + (objects() if objects else b''))
        level_data[k + 1] = script([4, 6, 21] + LEVEL_SPRITES.get(level, []),
                                   [chunk() for chunk in LEVEL_CHUNKS.get(level, [])])
    files['14'] = pack(level_data)
    for name, data in files.items():
        with open(os.path.join(out, name), 'wb') as f:
            f.write(data)
        print('%-6s %7d' % ('/' + name, len(data)))


if __name__ == '__main__':
    main()
