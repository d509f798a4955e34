#!/usr/bin/env python3
"""Makes every binary resource of the game (placeholder art, .sprite files, silent sounds and the data
files) into src/main/resources/rN/. All values are big-endian, as DataInputStream reads them.
Run: python3 tools/mkdata.py"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def out(pack, name, data):
    folder = os.path.join(ROOT, pack)
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, name), 'wb') as f:
        f.write(data)


class Data:
    """A DataOutputStream in Python."""
    def __init__(self):
        self.b = bytearray()

    def byte(self, v):
        self.b += struct.pack('>b', v); return self

    def bool(self, v):
        self.b += struct.pack('>?', v); return self

    def short(self, v):
        self.b += struct.pack('>h', v); return self

    def int(self, v):
        self.b += struct.pack('>i', v); return self

    def utf(self, s):
        raw = s.encode('utf-8')
        self.b += struct.pack('>H', len(raw)) + raw; return self


def chunk(kind, body):
    """One PNG chunk: length, kind, body and CRC."""
    return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)


def grid_png(pack, name, cw, ch, rows):
    """An RGB image of cells of cw x ch pixels, one flat colour each; rows = list of rows of colours."""
    body = b''
    for colours in rows:
        line = b'\0' + b''.join(bytes([(c >> 16) & 255, (c >> 8) & 255, c & 255]) * cw for c in colours)
        body += line * ch
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', cw * len(rows[0]), ch * len(rows), 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(body)) + chunk(b'IEND', b''))
    out(pack, name, data)


def png(pack, name, w, h, rgb=0x808080):
    """A flat one-colour placeholder image."""
    grid_png(pack, name, w, h, [[rgb]])


def sprite(pack, name, frames, anims):
    """frames: list of (sx, sy, w, h, ox, oy, rects) with rects a list of (kind, x, y, w, h);
    anims: list of (loop, [(frame, duration), ...])."""
    d = Data().short(len(frames))
    for sx, sy, w, h, ox, oy, rects in frames:
        d.short(sx).short(sy).short(w).short(h).short(ox).short(oy).byte(len(rects))
        for kind, x, y, rw, rh in rects:
            d.byte(kind).short(x).short(y).short(rw).short(rh)
    d.short(len(anims))
    for loop, steps in anims:
        d.byte(loop).short(len(steps))
        for frame, duration in steps:
            d.short(frame).byte(duration)
    out(pack, name, bytes(d.b))


def silent(pack, name):
    """A silent placeholder sound (a MIDI file with one empty track, or a WAV with no samples)."""
    if name.endswith('.wav'):
        data = b'RIFF' + struct.pack('<I', 36) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', 0)
    else:
        data = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'
    out(pack, name, data)


# ==== art: placeholder images and .sprite files ====
# Frames are (sx, sy, w, h, ox, oy, rects); a rect is (kind, x, y, w, h): kind 0 = area, 1 = anchor.
# /r0 and /r1 (title and main menu art) are in the menus section.

def whole(w, h, rects=()):
    """One frame of a whole w x h image with its origin at the top-left corner."""
    return (0, 0, w, h, 0, 0, list(rects))


def centre(w, h):
    """One frame of a whole w x h image with its origin at its centre."""
    return (0, 0, w, h, -(w // 2), -(h // 2), [])


# Panel's inline text icons "lj" and "qzft" (frame 0 is the icon size).
png('r12', 'ui48.png', 12, 12, 0xE04040)
sprite('r12', 'ui48.sprite', [whole(12, 12)], [(1, [(0, 1)])])
png('r12', 'ui49.png', 12, 12, 0x40A0E0)
sprite('r12', 'ui49.sprite', [whole(12, 12)], [(1, [(0, 1)])])

# Shop and bag (ShopMenu.loadImages, in this order). uif1 is the panel behind the grids, drawn 12 left
# of the first grid cell; area 0 is the panel fill, area 1 the info box above the grid (ShopMenu.paintPanel).
# Animations 0 and 3 (the bag, MenuScreen: first cell at x 40, panel 85 above it) show frame 0, 184 wide.
# Animations 1 (shop), 2 (skill shop) and 4 (priced trips) are ShopView's, whose first cell rests at x 75
# with the panel 56, 85 or 60 above it: they show frame 1, 177 wide, so that the panel drawn at x 63 ends
# at the 240 px screen's edge; its info box ends above the grid on all three (4 px above it in the shop).
png('r12', 'uif1.png', 184, 280, 0x5A3A20)
sprite('r12', 'uif1.sprite', [whole(184, 280, [(0, 4, 4, 176, 272), (1, 100, 8, 78, 60)]),
                              whole(177, 280, [(0, 4, 4, 169, 272), (0, 93, 8, 78, 44)])],
       [(1, [(frame, 1)]) for frame in (0, 1, 1, 0, 1)])
png('r12', 'uif2.png', 48, 10 * 12, 0xF0E0B0)     # buy labels, 1 x 10
png('r12', 'ui55.png', 48, 11 * 12, 0xE0F0B0)     # sell labels, 1 x 11
png('r12', 'uif4.png', 36, 16, 0x3080C0)          # buy picture
png('r12', 'uif5.png', 36, 16, 0xC08030)          # sell picture
# The cell cursor: a small corner mark (drawn 1 px up-left of the cell) that leaves the icon seen.
png('r12', 'uif6.png', 6, 6, 0xFFFF40)
sprite('r12', 'uif6.sprite', [whole(6, 6)], [(1, [(0, 1)]), (1, [(0, 1)])])
png('r12', 'uif7.png', 12, 12, 0xFFD020)          # coin
png('r12', 'uif8.png', 8, 10, 0xF0F0F0)           # arrow
png('r12', 'uif10.png', 6, 10 * 8, 0xFFFFFF)      # count badge digits 0-9, 1 x 10

# The story dialog (LevelMapView): the "more" cursor, the frame tile and its edge (DialogFrame).
png('r12', 'ui54.png', 8, 8, 0xF0F0F0)
sprite('r12', 'ui54.sprite', [centre(8, 8), centre(6, 6)], [(1, [(0, 6), (1, 6)])])
png('r12', 'uid11.png', 16, 16, 0x203060)
png('r12', 'uid13.png', 4, 16, 0xA0B0E0)
# LevelController's encounter mark.
png('r12', 'ui52.png', 16, 16, 0xF0C040)
sprite('r12', 'ui52.sprite', [centre(16, 16)], [(1, [(0, 1)])])

# Play (GameView): the two soft-key plates (ui62 is a 1 x 2 grid), the "continue?" picture, the
# tutorial hint icon (animations 0..5) and the loading bar marker.
png('r12', 'ui61.png', 40, 20, 0x406080)
png('r12', 'ui62.png', 40, 2 * 20, 0x806040)
png('r12', 'ui32.png', 100, 40, 0x603030)
png('r12', 'uijc.png', 32, 32, 0x40C080)
sprite('r12', 'uijc.sprite', [centre(32, 32), centre(24, 24)],
       [(1, [(0, 4), (1, 4)]) for _ in range(6)])
png('r12', 'ui31.png', 4, 12, 0xFFFFFF)
sprite('r12', 'ui31.sprite', [(0, 0, 4, 12, 0, -2, [])], [(1, [(0, 1)])])

# Boss bar (GameView.loadPanelState). uib6 is the bar frame: a thin top strip, so the bars filled
# in area 0 (health) and area 1 (armour or shield) below it stay visible; anchor 0 is where the
# boss picture uib1 goes (the levels have boss kind 1 only; uib2..uib5 of kinds 2-5 are left out).
# Animations: 0 and 2 idle, 1 and 3 a one-shot flash.
bar_rects = [(0, 24, 6, 90, 6), (0, 24, 14, 90, 4), (1, 2, 4, 0, 0)]
png('r12', 'uib6.png', 120, 4, 0xD0D0D0)
sprite('r12', 'uib6.sprite', [whole(120, 4, bar_rects), (0, 0, 120, 2, 0, 0, bar_rects)],
       [(1, [(0, 1)]), (0, [(1, 3), (0, 3), (1, 3)]), (1, [(0, 1)]), (0, [(1, 3), (0, 3), (1, 3)])])
png('r12', 'uib1.png', 18, 18, 0xC04040)
sprite('r12', 'uib1.sprite', [whole(18, 18)], [(1, [(0, 1)])])

# /r10: the floating number digits (three colours, 1 x 10 each) and their icon.
png('r10', 'e20_3.png', 7, 10 * 9, 0xFF4040)
png('r10', 'e20_2.png', 7, 10 * 9, 0xFFE040)
png('r10', 'e20_1.png', 7, 10 * 9, 0x40FF40)
png('r10', 'e19.png', 12, 12, 0xFFFFFF)

# ==== sounds ====
# /r4: the stage music and death tune (GameView.soundNames: 1_3 has boss.mid, 2_1 s2.mid; no level
# chooses s1.mid or s3.mid), the menu music (GameView2 loading step 5) and the effects
# (GameView.sfxNames); /r0: the title music (screen/MenuScreen).
for name in ['s2.mid', 'boss.mid', 'die.mid', 'menu.mid',
             '1.wav', '5.wav', '6.wav', '7.wav', '9.wav', '10.wav']:
    silent('r4', name)
silent('r0', 'sound.mid')

# ==== data tables /r15 *.std ====

# Every DataTables file (GameView2 load steps 10-60): short rows, short cols; rows x {UTF name, cols x int}.
# A table with no rows is written as 0 rows, 0 columns.
def table(name, rows):
    columns = len(rows[0][1]) if rows else 0
    d = Data().short(len(rows)).short(columns)
    for row_name, values in rows:
        assert len(values) == columns, name
        d.utf(row_name)
        for v in values:
            d.int(v)
    out('r15', name, bytes(d.b))


# playerType.std: one game.data.ActorConfig per row ([0] = the player), the ints in ActorConfig field order.
PLAYER = [
    ('walkSpeed', 4), ('walkSpeedFast', 5), ('walkSpeedUpgraded', 6),
    ('jumpSpeedX', 3), ('jumpSpeedY', 14), ('jumpSpeedXFast', 4), ('jumpSpeedYFast', 15),
    ('jumpSpeedXUpgraded', 5), ('jumpSpeedYUpgraded', 16),
    ('dashSpeed', 8), ('pushSpeed', 6), ('bounceSpeedX', 3), ('bounceSpeedY', 10),
    ('airDrag', 1), ('bounceDrag', 1), ('ledgeStep', 4),
    ('bodyWidth', 20), ('bodyHeight', 40), ('feetWidth', 16), ('feetHeight', 4),
    ('healthCap', 999), ('startHealth', 100), ('powerCap', 10),
    ('attackDamage', 10), ('knockback', 6), ('recoverTime', 30), ('chargeFrame', 185),
    ('spriteSet', 0), ('spriteSetNormal', 0), ('spriteSetFast', 0), ('spriteSetUpgraded', 0),
]

TABLES = [
    # system.std: the dialog stage sprites (GameData.getSpriteInfo): name = /r12 file base name; {id, frame}.
    ('system.std', [('npc1', [1, 0])]),
    ('playerType.std', [('player', [v for _, v in PLAYER])]),
    ('bossType.std', []),
    ('enemyType.std', []),
    ('enemyData.std', []),
    ('enemyGroup.std', []),
    ('enemyFactory.std', []),
    ('dataDeploy.std', []),
    ('BuffData.std', []),
    ('HurtData.std', []),
    ('LConditionData.std', []),
    ('LConditionGroupData.std', []),
    ('ActionData.std', []),
    ('LianJiData.std', []),
]
for table_name, table_rows in TABLES:
    table(table_name, table_rows)

# package.std (TextTable.readColumns) and packageGroup.std (readLabels): short n; n x {short id,
# byte sceneType (1 bag, 2 shop, 3 skill shop), UTF text}: an item description used instead of the
# item's own in that scene type. package.std (the price tips) is written in the shop section.
SCENE_DESCRIPTIONS = {'packageGroup.std': []}
for file_name, rows in SCENE_DESCRIPTIONS.items():
    d = Data().short(len(rows))
    for item_id, scene_type, text in rows:
        d.short(item_id).byte(scene_type).utf(text)
    out('r15', file_name, bytes(d.b))

# ==== levels /r17 .gdf, /r5 map, /r18-/r20 ====

# The tile sheet /r5 map1.png: one 16x16 cell per colour, frame i = column i.
TILE_COLOURS = [0x7a5230, 0x3f9b3a, 0x8c8c8c]
# Map characters: frame (-1 = empty) and flags (bit 0 = solid).
TILE_KINDS = {'.': (-1, 0), '#': (0, 1), '=': (1, 1), 'S': (2, 1)}


def map_file(name, lines):
    """/r5 map data read by engine.map.MapLoader: byte layers; per layer short rows, short cols,
    rows x cols x {short frame, byte flags}. One layer here."""
    d = Data().byte(1).short(len(lines)).short(len(lines[0]))
    for line in lines:
        assert len(line) == len(lines[0]), name
        for ch in line:
            frame, flags = TILE_KINDS[ch]
            d.short(frame).byte(flags)
    out('r5', name, bytes(d.b))


def ground_map(width, platforms):
    """20 rows: row 17 grass, rows 18-19 earth; platforms = (row, first col, last col) of stone."""
    lines = [['.'] * width for _ in range(17)] + [['='] * width] + [['#'] * width for _ in range(2)]
    for row, first, last in platforms:
        for col in range(first, last + 1):
            lines[row][col] = 'S'
    return [''.join(line) for line in lines]


GROUND = 17 * 16  # the feet y of everything standing on the ground row

# One level = the .gdf (read in this order by GameView.readHeaderAll) plus its /r5 map and /r18-/r20 files.
# Record layouts of the world sections: x/y in pixels, (x,y) = the feet point.
#   npcs:     (id, x, y, w, h, name, nextWin, nextLose, exitDialog, actionType, actionParam, requiredItem, [(index, value)])
#             (nextLose is the farewell; an exitDialog other than -1 is shown after it as a second one)
#   enemies:  (type, id, x, y, hp, damage, range, facing 3 left / 4 right)
#   boss:     None or (kind 1..5, barHidden, id, x, y, hp, armor, shield, damage, timeLimit seconds)
#   objects, triggers: (kind, id, x, y, w, h, a, b, c, d); kinds: 1 entry point (a facing, b area, c 1 = default start),
#             14 door to a level (a stage, b sub, c entry id), 16 save point, 20 lever (a = gate id), 23 chest (a coins),
#             21 ladder (stood on), 24 gate door (opened by its lever), 27 wall (a hit breaks it), 40 script trigger (11th field: its commands [(type, [int args])])
#   props:    (type, x, y, layer) for ObjectManager
LEVELS = {
    'm1_3.gdf': dict(
        image='map1.png', map='map1_3.map', lines=ground_map(60, [(13, 20, 24)]),   # the player walks under the stone
        rows=(0, 0),            # buffer the whole map height
        camera=(0, 0), fog=None,
        script='m1_3.dlg', trp='m1_3.trp', gst='m1_3.gst', r20='m1_3.dat',
        camera_actor=None, follow=True,
        npcs=[
            (1, 200, GROUND, 24, 40, 'shop', 1, 2, -1, 1, 1, 1, []),
            (2, 280, GROUND, 24, 40, 'inn', 3, 4, -1, 4, 100, 1, []),
            (3, 800, GROUND, 24, 40, 'travel', 7, 8, -1, 3, 1, 1, []),     # priced trips (ShopData.shop1*)
        ],
        enemies=[(1, 1, 680, GROUND, 30, 5, 64, 3)],
        boss=None,
        objects=[
            (1, 1, 40, GROUND, 16, 32, 4, 0, 1, 0),
            (1, 2, 880, GROUND, 16, 32, 3, 0, 0, 0),
            (27, 1, 240, GROUND, 16, 80, 0, 0, 0, 0),     # a wall to break (too high for a double jump)
            (21, 1, 304, GROUND, 32, 64, 0, 0, 0, 0),     # a ladder up to the stone: its top is level with it
            (23, 1, 360, GROUND, 16, 16, 50, 0, 0, 0),
            (20, 1, 440, GROUND, 16, 24, 2, 0, 0, 0),
            (24, 2, 560, GROUND, 16, 48, 0, 0, 0, 0),
        ],
        triggers=[
            (16, 1, 120, GROUND, 16, 32, 0, 0, 0, 0),
            (14, 3, 920, GROUND, 24, 40, 2, 1, 1, 0),
            # script trigger 5: letterbox in, the level intro dialog (script entry 10), letterbox out, then the task
            # hint (stage action 5, hint 8: key 0 opens the task page)
            (40, 5, 96, GROUND, 16, 48, 0, 0, 0, 0, [(1, [20, 4]), (5, [10]), (2, [0, 4]), (7, [5])]),
        ],
        props=[],
    ),
    'm2_1.gdf': dict(
        image='map1.png', map='map2_1.map', lines=ground_map(40, [(13, 30, 35)]),
        rows=(-1, -1),          # no buffer: the fog shows behind the map
        camera=(0, 0), fog=True,
        script='m2_1.dlg', trp=None, gst=None, r20=None,
        camera_actor=None, follow=True,
        npcs=[(1, 160, GROUND, 24, 40, 'master', 5, 6, -1, 2, 101, 1, []),
              (2, 330, GROUND, 24, 40, 'guide', 7, 8, -1, 3, 9, 1, [])],       # free trips, compare mode (shop9*)
        enemies=[],
        boss=(1, False, 1, 480, GROUND, 200, 0, 0, 10, 180),   # a timed boss: 180 s
        objects=[(1, 1, 64, GROUND, 16, 32, 4, 0, 1, 0)],
        triggers=[
            (16, 1, 240, GROUND, 16, 32, 0, 0, 0, 0),
            (14, 2, 24, GROUND, 24, 40, 1, 3, 2, 0),
            # script trigger 7 over the entry and the save point (x 32-272, where a level start or a retry
            # puts the player): he fights in mode 2 here (skill, charged attack, jump attack)
            (40, 7, 152, GROUND, 240, 48, 0, 0, 0, 0, [(116, [2])]),
            # script triggers 8 and 9: the combo and fly kick hints (stage actions 3 and 4, hints 6 and 7)
            (40, 8, 100, GROUND, 16, 48, 0, 0, 0, 0, [(7, [3])]),
            (40, 9, 136, GROUND, 16, 48, 0, 0, 0, 0, [(7, [4])]),
        ],
        props=[],
    ),
}


def optional_name(d, name):
    """short length marker; the UTF follows only when it is > 0."""
    if name:
        d.short(len(name)).utf(name)
    else:
        d.short(0)


def placements(d, records):
    d.short(len(records))
    for record in records:
        kind, rid, x, y, w, h, a, b, c, dd = record[:10]
        d.byte(kind).short(rid).short(x).short(y).short(w).short(h).short(a).short(b).short(c).short(dd)
        if kind == 40:                                                # Stage: the script trigger's commands
            d.short(len(record[10]))
            for ctype, args in record[10]:
                d.short(ctype).byte(len(args))
                for v in args:
                    d.int(v)


for gdf_name, level in LEVELS.items():
    d = Data().utf(level['image']).utf(level['map'])
    d.short(level['rows'][0]).short(level['rows'][1])
    d.short(level['camera'][0]).short(level['camera'][1])          # Camera.readState
    d.bool(level['fog'] is not None)
    if level['fog'] is not None:
        d.bool(level['fog'])
    for name in (level['script'], level['trp'], level['gst'], level['r20']):
        optional_name(d, name)
    d.bool(level['camera_actor'] is not None)                        # camera actor when not following the player
    if level['camera_actor'] is not None:
        for v in level['camera_actor']:
            d.short(v)
    d.bool(level['follow']).short(len(level['npcs']))                # World.readActors
    for (nid, x, y, w, h, name, win, lose, exit_dialog, action, param, item, values) in level['npcs']:
        d.short(nid).short(x).short(y).short(w).short(h).utf(name)
        d.short(win).short(lose).short(exit_dialog).byte(action).short(param).short(item).byte(len(values))
        for index, value in values:
            d.byte(index).int(value)
    d.short(len(level['enemies']))                                   # World.readEnemies
    for etype, eid, x, y, hp, damage, reach, facing in level['enemies']:
        d.short(etype).short(eid).short(x).short(y).short(hp).short(damage).short(reach).byte(facing)
    d.bool(level['boss'] is not None)
    if level['boss'] is not None:
        kind, hidden, bid, x, y, hp, armor, shield, damage, time_limit = level['boss']
        d.byte(kind).bool(hidden).short(bid).short(x).short(y).short(hp).short(armor).short(shield).short(damage).short(time_limit)
    placements(d, level['objects'])                                  # World.readObjects
    placements(d, level['triggers'])                                 # World.readTriggers
    d.short(len(level['props']))                                     # ObjectManager.read
    for ptype, x, y, layer in level['props']:
        d.short(ptype).short(x).short(y).byte(layer)
    out('r17', gdf_name, bytes(d.b))
    map_file(level['map'], level['lines'])

grid_png('r5', 'map1.png', 16, 16, [TILE_COLOURS])

# /r18 .trp (ParamStore.readInts): short n; n x int. /r19 .gst (ResourceStore.readResources): short n;
# n x UTF. /r20 (ParamStore.readBytes): short n; n x byte. trp_special.trp and gst_huangpi.gst are read
# on every level load. No code uses their values, so they are empty.
out('r18', 'trp_special.trp', bytes(Data().short(0).b))
out('r18', 'm1_3.trp', bytes(Data().short(0).b))
out('r19', 'gst_huangpi.gst', bytes(Data().short(0).b))
out('r19', 'm1_3.gst', bytes(Data().short(0).b))
out('r20', 'm1_3.dat', bytes(Data().short(0).b))

# ==== menus ====
# /r0: the splash and "sound on?" question (screen/MenuScreen), the credits picture gf.png and the
# footer last.png of the exit screens.
png('r0', 'gameLogo.png', 120, 60, 0xC8A040)
png('r0', 'yes.png', 36, 18, 0x40A040)
png('r0', 'no.png', 36, 18, 0xA04040)
png('r0', 'yesorno.png', 120, 16, 0xE0E0E0)
png('r0', 'line.png', 50, 2, 0x806040)
for i in range(6):
    png('r0', 'logo%d.png' % i, 40, 40, 0x4060A0 + i * 0x101010)
png('r0', 'bg.png', 240, 320, 0x202838)
png('r0', 'logo51.png', 40, 40, 0xA06040)
png('r0', 'logo52.png', 40, 40, 0x60A040)
png('r0', 'last.png', 200, 100, 0x303848)
png('r0', 'gf.png', 160, 80, 0xC0C0C0)


# /r1: soft buttons (4 frames: confirm, cancel, left, back), menu labels (10), popup plate, popup
# titles (settings, help, about), page digits (0-9 and '/'), the selector, the header icon and the
# title picture.
png('r1', 'ui2.png', 4 * 36, 18, 0x3C6E9C)
png('r1', 'ui13.png', 10 * 72, 16, 0xE8D8A0)
png('r1', 'ui25.png', 120, 22, 0x6A4A2A)
png('r1', 'ui26.png', 80, 3 * 16, 0xF0C040)
png('r1', 'ui27.png', 8, 11 * 10, 0xF0F0F0)
png('r1', 'ui14.png', 12, 12, 0xF0A020)
sprite('r1', 'ui14.sprite', [centre(12, 12)], [(1, [(0, 1)])])
png('r1', 'ui11.png', 26, 26, 0xD05050)
sprite('r1', 'ui11.sprite', [(0, 0, 26, 26, 0, 0, [])], [(1, [(0, 1)])])
png('r1', 'ui12.png', 160, 60, 0x8C5A28)
# Settings popup: labels (sound, volume); the sound switch (animation 0 on = wide, 1 off = narrow);
# the volume bar (animation a shows level 5 - a: the bar is 10 * (level + 1) wide); the arrows
# (animation 0 idle, 1 a one-shot flash).
png('r1', 'ui21.png', 2 * 48, 16, 0xE8D8A0)
png('r1', 'ui22.png', 40, 16, 0x50C050)
sprite('r1', 'ui22.sprite', [centre(40, 16), centre(10, 16)], [(1, [(0, 1)]), (1, [(1, 1)])])
png('r1', 'ui23.png', 60, 16, 0x50A0E0)
sprite('r1', 'ui23.sprite', [centre(10 * (level + 1), 16) for level in range(6)],
       [(1, [(5 - a, 1)]) for a in range(6)])
png('r1', 'ui24.png', 8, 12, 0xF0F0F0)
sprite('r1', 'ui24.sprite', [centre(8, 12), centre(6, 8)], [(1, [(0, 1)]), (0, [(1, 2), (0, 2)])])
# /r12: the page arrow of the help and about popups.
png('r12', 'uif9.png', 10, 6, 0xF0F0F0)
sprite('r12', 'uif9.sprite', [(0, 0, 10, 6, -5, 0, [])], [(1, [(0, 1)])])

# ==== player and world ====

# The player (game.scene.Actor loads /r11 player.png + player.sprite). Feet origin; the plain
# frames show the 24x40 body, strike frames the body plus a 20 px reach to the front.
# Animation a shows frames 4a..4a+3 (PlayScreen uses animations 0..66). Rect kind 3 = strike
# box (Actor.applyFrame hits with it), kind 2 = skill hit box (PlayScreen.handleSteps, frames
# 76, 90, 138, 188, 302, 313 of animations 45 and 65). Animation 46 (charge) holds frame 185.
PLAYER_FRAMES = 320
PLAYER_ANIMS = 67
PLAYER_ONE_SHOT = {3, 4, 5, 6, 8, 9, 10, 11, 12, 15, 26, 35, 36, 37, 39, 42, 43, 44, 45, 46, 55, 65, 66}
# (Animation 12, the air attack, strikes nowhere: it is also the mode-2 idle, which must not hit.)
PLAYER_STRIKE_FRAMES = {28, 145, 149}      # anims 7 (fire, its first frame: a tap strikes), 36 (break), 37 (jump-attack landing)
PLAYER_SKILL_FRAMES = {76, 90, 138, 188, 302, 313}
PLAYER_SKILL_ANIMS = {
    45: [180, 181, 182, 183, 76, 184, 185, 90, 186, 187, 138, 189, 190, 188, 191, 192, 193, 194, 195, 313, 196, 197, 198, 199, 200],
    65: [260, 261, 302, 262, 263, 76, 264, 265, 188, 266, 267, 138, 268, 269, 270, 271, 272, 273, 313, 274, 275, 276, 277, 278, 279],
}


def player_sprite():
    png('r11', 'player.png', 44, 40, 0x3060c0)
    frames = []
    for i in range(PLAYER_FRAMES):
        if i in PLAYER_STRIKE_FRAMES:
            frames.append((0, 0, 44, 40, -12, -40, [(3, 8, -34, 24, 26)]))
        elif i in PLAYER_SKILL_FRAMES:
            frames.append((0, 0, 44, 40, -12, -40, [(2, 0, -40, 40, 40)]))
        else:
            frames.append((0, 0, 24, 40, -12, -40, []))
    anims = []
    for a in range(PLAYER_ANIMS):
        loop = 0 if a in PLAYER_ONE_SHOT else 1
        if a in PLAYER_SKILL_ANIMS:
            anims.append((0, [(f, 2) for f in PLAYER_SKILL_ANIMS[a]]))
        else:
            anims.append((loop, [(4 * a + s, 2 if a == 7 else 3) for s in range(4)]))
    sprite('r11', 'player.sprite', frames, anims)


player_sprite()

# --- world: enemies, boss, props, doors, HUD icons, effects ---

def fighter_sprite(name, w, h, colours):
    """/r11 enemy/boss sprite (game.world.Enemy): feet origin; cells = idle, walk, attack, hurt, die
    colours. Animations: 0 idle, 1 walk (loops), 2 attack (frame 3 strikes: kind-3 box 24 px in
    front), 3 hurt, 4 die (one-shot)."""
    grid_png('r11', name + '.png', w, h, [colours])
    body = lambda col, rects=(): (col * w, 0, w, h, -w // 2, -h, list(rects))
    reach = [(3, w // 2 - 4, -h + 8, 28, h - 12)]
    frames = [body(0), body(1), body(2), body(2, reach), body(3), body(4)]
    anims = [(1, [(0, 8)]), (1, [(1, 4), (0, 4)]), (0, [(2, 6), (3, 4), (2, 4)]), (0, [(4, 8)]), (0, [(5, 6), (4, 6), (5, 6)])]
    sprite('r11', name + '.sprite', frames, anims)


fighter_sprite('enemy1', 24, 32, [0xb03030, 0xc04040, 0xe06020, 0xffffff, 0x602020])
fighter_sprite('boss1', 32, 56, [0x702090, 0x8030a0, 0xe02080, 0xffffff, 0x401050])

# Door (Stage: 0 closed, 1 open) and the off-screen enemy arrows (World.leftArrow/rightArrow).
grid_png('r7', 'door.png', 24, 40, [[0x6b3a1a, 0x1a1a1a]])
sprite('r7', 'door.sprite', [(0, 0, 24, 40, -12, -40, []), (24, 0, 24, 40, -12, -40, [])], [(1, [(0, 10)]), (1, [(1, 10)])])
png('r7', 'arrowl.png', 10, 16, 0xff4040)
png('r7', 'arrowr.png', 10, 16, 0xff4040)

# HUD icons (game.Hud): 4 cells of 24x24 (combo, kick, task, dodge), a normal and a lit row; one
# .sprite per icon, animation 0 normal, 1 lit (blinking).
grid_png('r7', 'hudicon.png', 24, 24, [[0x2060c0, 0xc06020, 0x20a040, 0xa0a0a0], [0x80c0ff, 0xffc080, 0x80ff80, 0xffffff]])
for i, icon in enumerate(['hudcombo', 'hudkick', 'hudtask', 'hudavoid']):
    sprite('r7', icon + '.sprite', [(24 * i, 0, 24, 24, 0, 0, []), (24 * i, 24, 24, 24, 0, 0, [])],
           [(1, [(0, 10)]), (1, [(1, 4), (0, 4)])])

# Effects (game.EffectManager): /r9 fx, animation = effect kind, three 16x16 frames each, centred
# on the point (hit flashes, sparkles, dust). The code spawns kinds 0, 1, 13, 33 and 44-47 (the
# script commands 12 and 13 that name a kind are in no level), so there are 48 animations;
# game.world.Effect takes a kind (and kind 13 plus the player's frame) modulo the animation count.
grid_png('r9', 'fx.png', 16, 16, [[0xffffa0, 0xffa030, 0xff4020]])
sprite('r9', 'fx.sprite', [(16 * i, 0, 16, 16, -8, -8, []) for i in range(3)],
       [(0, [(0, 2), (1, 2), (2, 2)]) for _ in range(48)])

# ==== story, hints, tasks, /r13 script ====

NO_SPRITE = 3521  # "no".hashCode() in Java: the entry shows no stage sprite

# Dialog entries of the level scripts (/r13, read by LevelMapView.loadLevels):
# (id, label, sprite id from system.std or NO_SPRITE, placement "1" (left) or "3" (right), unlocked, pages)
# Every entry is opened in mode 3 by id: 504 when OK finds no one to talk to (PlayScreen), an NPC's
# greeting and farewell (its nextWin and nextLose), the inn's rest prompt (its actionParam 100) and
# a script trigger's command 5. Each script holds the entries of its own level.
PROMPT = (504, 'prompt', NO_SPRITE, '3', False, ['这里没有可以交谈的人。'])
TRAVEL = [
    (7, 'travel', 1, '3', True, ['要去哪里？我可以带路。']),
    (8, 'travelBye', 1, '3', False, ['一路顺风！']),
]
DIALOGS_1_3 = [
    PROMPT,
    (1, 'shop', 1, '1', True, ['欢迎光临！', '需要些什么？看看我的货吧。']),
    (2, 'shopBye', 1, '1', False, ['欢迎再来！']),
    (3, 'inn', 1, '3', True, ['旅途辛苦了。']),
    (4, 'innBye', 1, '3', False, ['一路保重。']),
] + TRAVEL + [
    (100, 'innRest', 1, '3', True, ['住店吗？']),
    (10, 'intro', 1, '1', True, ['这里就是黄陂村外。', '沿着小路往右走，穿过那扇门。', '按0键可以查看任务指引。']),
]
DIALOGS_2_1 = [
    PROMPT,
    (5, 'master', 1, '1', True, ['想学新的本领吗？']),
    (6, 'masterBye', 1, '1', False, ['勤加练习吧。']),
] + TRAVEL


def script(name, entries):
    d = Data().short(len(entries))
    for entry_id, label, sprite_id, placement, unlocked, pages in entries:
        d.short(entry_id).utf(label).short(len(pages)).int(sprite_id).utf(placement).bool(unlocked)
        for page in pages:
            d.utf(page)
    out('r13', name, bytes(d.b))


script('m1_3.dlg', DIALOGS_1_3)
script('m2_1.dlg', DIALOGS_2_1)

# The dialog stage sprite (system.std row "npc1", id 1, frame 0): one 32x40 frame with its origin at
# the feet; animations 0 and 1 stand, 2 is "talking" (set for unlocked entries).
png('r12', 'npc1.png', 32, 40, 0x6a8cc8)
sprite('r12', 'npc1.sprite', [(0, 0, 32, 40, -16, -40, [])],
       [(1, [(0, 10)]), (1, [(0, 10)]), (1, [(0, 10)])])

# /r15 EventData.std (ConfigReader.readConfig -> Registry.define): short n; n x {int type, int value}.
# Event 1 is always on (the requiredItem of the shop, inn and skill master NPCs: LevelController.canEnter
# needs it set). An event not listed reads 0 (Registry.getValue): so are the GameData switches 516 and
# 519, and Tasks.current stays at its reset 0 when no 1001 is posted.
EVENTS = [(1, 1)]
d = Data().short(len(EVENTS))
for event_type, value in EVENTS:
    d.int(event_type).int(value)
out('r15', 'EventData.std', bytes(d.b))

# /r15 TaskData.std (ItemLoader.readItems -> Config.taskPages): short n; n x {short pageCount;
# lineCount x UTF}: the lines of one page. Task i is the briefing shown while Tasks.current is i (GameView state 22).
TASKS = [
    ['离开黄陂村', '打倒挡路的敌人，', '从右边的门前往下一关。', '可以在商店和客栈补给。'],
]
d = Data().short(len(TASKS))
for pages in TASKS:
    d.short(len(pages))
    for page in pages:
        d.utf(page)
out('r15', 'TaskData.std', bytes(d.b))

# ==== shop, items, titles, skills ====
# Items (propType.std, read by TextTable.readRows -> ItemData.read): short n; per item short id, UTF name,
# UTF description, byte effectType, int price, int amount, short statusId, int expCost, short skillId.
# Effect types: 3 heal, 4 revive item (heals amount at 0 health), 5 fill power, 7 hyper state,
# 11 cure status, 12 skill book (teaches skillId; ids must match game.item.SkillItems and game.ShopData).
# The skill books are 31-35, those the skill shop sells (ShopData.tab101Ids); no shop sells books 36-44.
ITEMS = [
    (1, '金疮药', '\\y1恢复\\y6100\\y1点生命', 3, 20, 100, 0, 0, 0),
    (2, '大还丹', '\\y1恢复\\y6300\\y1点生命', 3, 50, 300, 0, 0, 0),
    (3, '兴奋散', '\\y1增加\\y63\\y1点兴奋值', 5, 30, 3, 0, 0, 0),
    (4, '解毒草', '\\y1解除中毒', 11, 15, 0, 1, 0, 0),
    (5, '还魂石', '\\y1倒下时恢复\\y6200\\y1点生命', 4, 100, 200, 0, 0, 0),
    (6, '亢奋丹', '\\y1立即进入亢奋状态', 7, 80, 0, 0, 0, 0),
]
SKILLS = {1: '旋风斩', 2: '连环踢', 3: '破空拳', 4: '回旋腿', 5: '烈火掌'}
for skill, name in sorted(SKILLS.items()):
    ITEMS.append((30 + skill, name + '秘籍', '\\y1学会技能\\y5' + name, 12, 100 + 20 * skill, 0, 0, 50 * skill, skill))
d = Data().short(len(ITEMS))
for item_id, name, text, effect, price, amount, status, exp, skill in ITEMS:
    d.short(item_id).utf(name).utf(text).byte(effect).int(price).int(amount).short(status).int(exp).short(skill)
out('r15', 'propType.std', bytes(d.b))

# package.std (layout in the data tables section): the tip of an item in a shop grid (scene type 2) and
# of a skill book in the skill shop (scene type 3) adds its price (and the experience it costs).
d = Data().short(len(ITEMS))
for item_id, name, text, effect, price, amount, status, exp, skill in ITEMS:
    if effect == 12:
        d.short(item_id).byte(3).utf(text + '\n\\y1价格:\\y6%d\n\\y1经验:\\y6%d' % (price, exp))
    else:
        d.short(item_id).byte(2).utf(text + '\n\\y1价格:\\y6%d' % price)
out('r15', 'package.std', bytes(d.b))

# Titles (TitleData.std, read by ItemCatalog.readStateFrom): short n; per title UTF name, UTF description,
# boolean obtained at the start. Ids count from 1.
TITLES = [
    ('初出茅庐', '\\y1刚刚踏入江湖', True),
    ('侠客', '\\y1行侠仗义之人', True),
    ('武林高手', '\\y1击败强敌后获得', False),
]
d = Data().short(len(TITLES))
for name, text, obtained in TITLES:
    d.utf(name).utf(text).bool(obtained)
out('r15', 'TitleData.std', bytes(d.b))

# The item icon shared by the grid cells (ItemGrid): one 20x20 frame whose origin is its bottom centre.
png('r12', 'uiitem.png', 20, 20, 0xC08040)
sprite('r12', 'uiitem.sprite', [(0, 0, 20, 20, -10, -20, [])], [(1, [(0, 1)])])
