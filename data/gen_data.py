#!/usr/bin/env python3
"""Writes the game's data set into src/main/assets (or the directory given as argv[1]).

Standard library only. All binary files are big-endian, as java.io.DataInputStream reads them.
Layouts follow the readers: GameData.loadGameData, BagMenu.loadPictures/loadUiData,
TileMap.loadMap, TileSet.load, SpriteSheet.readFrom. Art is placeholder: one solid shape per
picture in a telling colour, with an ASCII word drawn in a built-in 5x7 pixel font.

Files written (all asset-relative):
  gamedata.bin, ui_res.bin, uidata_n73.bin
  Map/0.m, Map/mi.mi, Map/bi.bi        the one field map (id 0)
  Map/0.mm .. Map/2.mm                 tile sets: 0 terrain, 1 figures, 2 effects and icons
  sheets.bin                           short count, then that many SpriteSheet.readFrom records
  scene.bin                            start, classes, actors, texts and quests (see scene())
  the images the code names, and silent Sound/* files
"""
import os, struct, sys, zlib

OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)),
                                                         '..', 'src', 'main', 'assets')


# ------------------------------------------------------------------------------------ writers
class W:
    def __init__(self):
        self.b = bytearray()

    def s8(self, v):
        self.b += struct.pack('>b', v)

    def u8(self, v):
        self.b += struct.pack('>B', v)

    def s16(self, *vs):
        for v in vs:
            self.b += struct.pack('>h', v)

    def s32(self, v):
        self.b += struct.pack('>i', v)

    def utf(self, s):                       # writeUTF: BMP text without NUL is plain UTF-8
        data = s.encode('utf-8')
        self.b += struct.pack('>H', len(data)) + data

    def raw(self, data):
        self.b += data

    def bshorts(self, arr):                 # byte count, then shorts
        self.s8(len(arr)); self.s16(*arr)

    def bpairs(self, pairs):                # byte count of pairs, then the pairs
        self.s8(len(pairs))
        for a, b in pairs:
            self.s16(a, b)

    def sshorts(self, arr):                 # short count, then shorts (Tools.readShortArray)
        self.s16(len(arr)); self.s16(*arr)

    def spairs(self, pairs):                # short count of pairs, then the pairs
        self.s16(len(pairs))
        for a, b in pairs:
            self.s16(a, b)


def save(path, data):
    full = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


# ------------------------------------------------------------------------------------ pictures
FONT = {  # 5x7 glyphs, one int per row, bit 4 = left column
    '0': (14, 17, 19, 21, 25, 17, 14), '1': (4, 12, 4, 4, 4, 4, 14), '2': (14, 17, 1, 2, 4, 8, 31),
    '3': (31, 2, 4, 2, 1, 17, 14), '4': (2, 6, 10, 18, 31, 2, 2), '5': (31, 16, 30, 1, 1, 17, 14),
    '6': (6, 8, 16, 30, 17, 17, 14), '7': (31, 1, 2, 4, 8, 8, 8), '8': (14, 17, 17, 14, 17, 17, 14),
    '9': (14, 17, 17, 15, 1, 2, 12), 'A': (14, 17, 17, 17, 31, 17, 17), 'B': (30, 17, 17, 30, 17, 17, 30),
    'C': (14, 17, 16, 16, 16, 17, 14), 'D': (28, 18, 17, 17, 17, 18, 28), 'E': (31, 16, 16, 30, 16, 16, 31),
    'F': (31, 16, 16, 30, 16, 16, 16), 'G': (14, 17, 16, 23, 17, 17, 15), 'H': (17, 17, 17, 31, 17, 17, 17),
    'I': (14, 4, 4, 4, 4, 4, 14), 'J': (7, 2, 2, 2, 2, 18, 12), 'K': (17, 18, 20, 24, 20, 18, 17),
    'L': (16, 16, 16, 16, 16, 16, 31), 'M': (17, 27, 21, 21, 17, 17, 17), 'N': (17, 17, 25, 21, 19, 17, 17),
    'O': (14, 17, 17, 17, 17, 17, 14), 'P': (30, 17, 17, 30, 16, 16, 16), 'Q': (14, 17, 17, 17, 21, 18, 13),
    'R': (30, 17, 17, 30, 20, 18, 17), 'S': (15, 16, 16, 14, 1, 1, 30), 'T': (31, 4, 4, 4, 4, 4, 4),
    'U': (17, 17, 17, 17, 17, 17, 14), 'V': (17, 17, 17, 17, 17, 10, 4), 'W': (17, 17, 17, 21, 21, 21, 10),
    'X': (17, 17, 10, 4, 10, 17, 17), 'Y': (17, 17, 17, 10, 4, 4, 4), 'Z': (31, 1, 2, 4, 8, 16, 31),
    ' ': (0,) * 7, '%': (24, 25, 2, 4, 8, 19, 3), '*': (0, 4, 21, 14, 21, 4, 0), '+': (0, 4, 4, 31, 4, 4, 0),
    '/': (0, 1, 2, 4, 8, 16, 0), ':': (0, 12, 12, 0, 12, 12, 0), '-': (0, 0, 0, 31, 0, 0, 0),
    '<': (2, 4, 8, 16, 8, 4, 2), '>': (8, 4, 2, 1, 2, 4, 8), '!': (4, 4, 4, 4, 4, 0, 4), '?': (14, 17, 1, 2, 4, 0, 4), '.': (0, 0, 0, 0, 0, 12, 12),
}

RED, GREEN, BLUE, YELLOW, WHITE, BLACK, GREY = 0xE03030, 0x30A030, 0x3060FF, 0xF0D020, 0xFFFFFF, 0x000000, 0x808080


class Img:
    def __init__(self, w, h, bg=None, alpha=255):
        self.w, self.h = w, h
        self.px = bytearray(4 * w * h)
        if bg is not None:
            self.rect(0, 0, w, h, bg, alpha)

    def put(self, x, y, c, a=255):
        if 0 <= x < self.w and 0 <= y < self.h:
            i = 4 * (y * self.w + x)
            self.px[i:i + 4] = bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255, a))

    def rect(self, x, y, w, h, c, a=255):
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                self.put(xx, yy, c, a)

    def frame(self, x, y, w, h, c, t=2):
        self.rect(x, y, w, t, c); self.rect(x, y + h - t, w, t, c)
        self.rect(x, y, t, h, c); self.rect(x + w - t, y, t, h, c)

    def disc(self, cx, cy, r, c):
        for yy in range(cy - r, cy + r + 1):
            for xx in range(cx - r, cx + r + 1):
                if (xx - cx) ** 2 + (yy - cy) ** 2 <= r * r:
                    self.put(xx, yy, c)

    def tri(self, x, y, w, h, c, up=True):   # isosceles triangle in the box
        for row in range(h):
            k = row if up else h - 1 - row
            half = (k + 1) * w // (2 * h)
            self.rect(x + w // 2 - half, y + row, 2 * half, 1, c)

    def text(self, x, y, s, c, sx=1, sy=1):
        for ch in s:
            for r, bits in enumerate(FONT[ch]):
                for col in range(5):
                    if bits & (16 >> col):
                        self.rect(x + col * sx, y + r * sy, sx, sy, c)
            x += 6 * sx

    def ctext(self, s, c, sx=1, sy=1, box=None):  # centred in box (x, y, w, h), default whole image
        bx, by, bw, bh = box or (0, 0, self.w, self.h)
        self.text(bx + (bw - (6 * len(s) - 1) * sx) // 2, by + (bh - 7 * sy) // 2, s, c, sx, sy)

    def blit(self, o, x, y):
        for yy in range(o.h):
            i = 4 * (yy * o.w)
            j = 4 * ((y + yy) * self.w + x)
            self.px[j:j + 4 * o.w] = o.px[i:i + 4 * o.w]

    def png(self):
        raw = b''.join(b'\x00' + bytes(self.px[4 * self.w * y:4 * self.w * (y + 1)]) for y in range(self.h))

        def chunk(t, d):
            return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def label(w, h, word, bg, fg=BLACK, scale=2, alpha=255):
    """A solid box with a centred word: the placeholder for buttons and pictures."""
    im = Img(w, h, bg, alpha)
    im.ctext(word, fg, scale, scale)
    return im


def digits(cell_w, h, fg, sy, chars='0123456789'):
    """A strip of glyphs, one per cell, with a dark shadow so they read on any background."""
    im = Img(cell_w * len(chars), h)
    for i, ch in enumerate(chars):
        x, y = i * cell_w + (cell_w - 6) // 2, (h - 7 * sy) // 2
        im.text(x + 1, y + 1, ch, BLACK, 1, sy)
        im.text(x, y, ch, fg, 1, sy)
    return im


# ------------------------------------------------------------------------------------ gamedata.bin
# GameEntry.groupTable: [hero group][skill slot][tier] skill ids; tier 0 is the slot's base skill.
GROUP_TABLE = [
    [[0, 47, 48, 49, 50], [7, 51, 52, 53, 54], [29, 55, 56, 57, 58], [34, 59, 60, 61, 62], [1, 63, 64, 65, 66], [2, 67, 68, 69, 70]],
    [[5, 71, 72, 73, 74], [6, 75, 76, 77, 78], [30, 79, 80, 81, 82], [4, 99, 100, 101, 102], [8, 87, 88, 89, 90], [9, 91, 92, 93, 94]],
    [[18, 95, 96, 97, 98], [32, 83, 84, 85, 86], [22, 103, 104, 105, 106], [3, 107, 108, 109, 110], [31, 111, 112, 113, 114], [33, 115, 116, 117, 118]],
]
# Character.itemNames: kind-1 entries with these names feed the smelting materials.
MATERIALS = ["妖兽皮", "灵木枝", "葬花魄", "地妖鳞", "精甲残片", "凝魂晶", "落目", "斗风", "冥水", "玄火", "离土",
             "邪念石", "善念石", "灵符", "五品陨铁", "四品陨铁", "三品陨铁", "二品陨铁", "一品陨铁", "仙兽涎", "苍生石",
             "邪晶", "无念无想", "天地神石", "紫幽金", "厉魂石", "邪刹玉", "蚀魄液", "浊凝血", "赤火琉璃", "天光石",
             "天暗石", "混沌石"]
N_SKILLS, N_EQUIP, N_ITEMS = 119, 69, 71     # highest hard-coded ids: skill 118, equipment 68, item 70

# Icon ids: animations of the icon sheet (SHEET_ICONS), drawn by drawIcon for items and statuses.
ICON_WEAPON, ICON_HP, ICON_MP, ICON_MATERIAL, ICON_SKILL, ICON_KEY, ICON_POISON, ICON_ALERT, ICON_REVIVE, ICON_PARALYSIS = \
    0, 5, 6, 7, 8, 9, 10, 11, 12, 13       # ICON_WEAPON + slot kind 0..4 = weapon, armour, boots, hat, ring

# Effect animations of the effect sheet (GameEngine.animSet), used in skill/item columns [4]/[5].
FX_HIT, FX_HEAL, FX_MAGIC = 0, 1, 2

POISON, PARALYSIS = 0, 1                    # status ids


def vec(**kw):
    """A 12-slot modifier vector: 0 speed, 1 HP, 2 max HP, 3 MP, 4 max MP, 5 attack, 6 defence,
    7 magic attack, 8 magic defence, 9 crit %, 10 evade %, 11 exp."""
    names = ['spd', 'hp', 'maxhp', 'mp', 'maxmp', 'atk', 'dfn', 'matk', 'mdef', 'crit', 'eva', 'exp']
    v = [0] * 12
    for k, x in kw.items():
        v[names.index(k)] = x
    return v


# Named skills (the rest are plain one-target attacks). target: 0/1 own side one/all, 2/3 foes
# one/all, 4 self, 5/6 revive one/all. power: the modifier vector (power[1] > 0 physical,
# power[3] > 0 magical damage; for own-side modes it is restored). mp: cost, < 0 = % of max MP.
SKILLS = {
    0: dict(name="火球术", desc="以法力凝成火球，伤害单个敌人", target=2, power=vec(mp=30), mp=10, fx=FX_MAGIC),
    7: dict(name="横斩", desc="挥剑横斩，伤害单个敌人", target=2, power=vec(hp=15), mp=0, fx=FX_HIT),
    29: dict(name="回春术", desc="恢复一名同伴50点气血", target=0, power=vec(hp=50), mp=8, fx=FX_HEAL),
    5: dict(name="治愈术", desc="恢复全体同伴30点气血", target=1, power=vec(hp=30), mp=12, fx=FX_HEAL),
    6: dict(name="毒镖", desc="伤害单个敌人并使其中毒", target=2, power=vec(hp=8), mp=5, fx=FX_HIT,
            status=[(POISON, 1)], chance=100),
    18: dict(name="裂地击", desc="震击全体敌人", target=3, power=vec(hp=10), mp=15, fx=FX_HIT),
    34: dict(name="疾风剑", desc="迅疾一剑，伤害单个敌人", target=2, power=vec(hp=20), mp=6, fx=FX_HIT),
    4: dict(name="还魂咒", desc="复活一名倒下的同伴", target=5, power=vec(hp=40), mp=20, fx=FX_HEAL),
    10: dict(name="撕咬", desc="妖狼扑咬", target=2, power=vec(hp=12), mp=0, fx=FX_HIT),
    11: dict(name="定身咒", desc="使单个目标麻痹", target=2, power=vec(hp=5), mp=0, fx=FX_MAGIC,
             status=[(PARALYSIS, 1)], chance=50),
}
TIER_OF = {t: (h, s, k) for h, g in enumerate(GROUP_TABLE) for s, row in enumerate(g) for k, t in enumerate(row) if k}


def skill_record(w, i):
    if i in TIER_OF:                         # an upgrade tier: the slot's base skill, stronger
        h, s, k = TIER_OF[i]
        base = SKILLS.get(GROUP_TABLE[h][s][0], {})
        d = dict(base, name=base.get('name', "技能%d" % GROUP_TABLE[h][s][0]) + "·" + "二三四五"[k - 1],
                 power=[x * (k + 1) for x in base.get('power', vec(hp=10))])
    else:
        d = SKILLS.get(i, {})
    w.utf(d.get('name', "技能%d" % i)); w.utf(d.get('desc', "伤害单个敌人")); w.utf("")
    st = [0] * 12
    st[0] = ICON_SKILL
    st[2] = -1                               # next level: -1, so every skill is its own group root
    st[3] = d.get('target', 2)
    st[4] = -1                               # caster effect (none)
    st[5] = d.get('fx', FX_HIT)              # target effect animation in the effect sheet
    st[6] = 100                              # price
    st[7] = 0                                # modifier duration 0: power is not a timed stat change
    st[9] = d.get('mp', 0)                   # MP cost
    st[10] = d.get('chance', 0)              # % chance to apply the statuses below
    w.s16(*st)
    w.bshorts([])                            # itemArgs (unused)
    w.bshorts(d.get('power', vec(hp=10)))    # itemSpecial: the power vector, 12 entries
    w.bpairs(d.get('status', []))            # itemExtra: (status, +1 apply / -1 remove)


# Equipment: (name, slot kind 0..4, level requirement, price, modifier vector). Slot kinds are
# the bag tabs 武器 防具 鞋子 头冠 戒指. Ids 8.. are filler (level 1 + id/10).
EQUIP = [
    ("木剑", 0, 1, 50, vec(atk=5)),                 # 0  hero 1 starts with it
    ("布衣", 1, 1, 40, vec(dfn=3)),                 # 1  hero 1 starts with it; a smelting product
    ("草鞋", 2, 1, 30, vec(spd=2)),                 # 2
    ("头巾", 3, 1, 30, vec(mdef=2)),                # 3
    ("铜戒", 4, 1, 60, vec(crit=3)),                # 4
    ("铁剑", 0, 5, 150, vec(atk=15)),               # 5  level 5: "等级不足" before that; the shop sells it
    ("铁甲", 1, 5, 260, vec(dfn=10)),               # 6  level 5
    ("法杖", 0, 1, 120, vec(matk=10)),              # 7  profession 0 (hero 1) may not wear it
]
NO_STAFF = {0: {7}}                                  # profession -> equipment ids it may not wear
LEARN = {0: [(34, 2)]}                                # profession -> (skill, level): 疾风剑 at level 2

# Consumables and materials (kind 1, the "weapons" section): ids 0..32 carry the material
# names. (name, icon, price, target mode, use kind, modifier vector, statuses)
# use kind: 0 field and battle, 2 battle only, 4 show info. A 32767 in [1]/[3] fills up.
ITEMS = {
    33: ("金疮药", ICON_HP, 20, 0, 0, vec(hp=50), []),              # HP potion
    34: ("回气丹", ICON_MP, 30, 0, 0, vec(mp=30), []),              # MP potion
    35: ("还魂丹", ICON_REVIVE, 100, 5, 0, vec(hp=30), []),         # revive one
    36: ("解毒草", ICON_HP, 15, 0, 2, vec(), [(POISON, -1)]),       # battle only, cures poison
    37: ("大还丹", ICON_HP, 80, 1, 0, vec(hp=32767, mp=32767), []), # fills the whole party
    38: ("村长令牌", ICON_KEY, 0, 4, 4, vec(), []),                 # key item: info only
}


def gamedata():
    w = W()
    w.s8(0); w.s32(0)                        # header: count-1, then the skipped ints
    w.s8(1)                                  # dataVersion
    stats = ["速度", "气血", "气血上限", "法力", "法力上限", "攻击", "防御", "法攻", "法防", "暴击", "闪避", "经验"]
    w.s8(len(stats)); [w.utf(s) for s in stats]                 # vital names; effectCount = 12
    slots = ["武器", "防具", "鞋子", "头冠", "戒指"]
    w.s8(len(slots)); [w.utf(s) for s in slots]                 # equipment slot names
    profs = ["剑客", "医师", "力士"]
    w.s8(len(profs)); [w.utf(s) for s in profs]                 # profession names
    w.s8(2)                                                      # statuses: [sprite, strength, kind, ticks]
    w.utf("中毒"); w.s16(ICON_POISON, 5, 0, 200)                 # kind 0: lose 5 HP every 20 ticks
    w.utf("麻痹"); w.s16(ICON_PARALYSIS, 0, 2, 100)              # kind 2: speed 0

    w.s8(N_SKILLS)                                               # skills (GameEntry kind 2)
    for i in range(N_SKILLS):
        skill_record(w, i)

    w.s8(N_EQUIP)                                                # equipment (kind 0)
    for i in range(N_EQUIP):
        name, slot, lvl, price, mods = EQUIP[i] if i < len(EQUIP) else \
            ("装备%d" % i, i % 5, 1 + i // 10, 50 + 10 * i, vec(dfn=1 + i // 10))
        w.utf(name); w.utf("%s，%d级可装备" % (slots[slot], lvl)); w.utf("")
        w.s16(ICON_WEAPON + slot, price, lvl, slot, 0, 0, 0, 0, 0)
        w.bshorts([])                        # equipArgs (unused)
        w.bshorts(mods)                      # equipExtra: added to vitals while worn

    w.s8(N_ITEMS)                                                # consumables and materials (kind 1)
    for i in range(N_ITEMS):
        if i < len(MATERIALS):
            name, icon, price, target, use, mods, sts = MATERIALS[i], ICON_MATERIAL, 10, 4, 4, vec(), []
        else:
            name, icon, price, target, use, mods, sts = ITEMS.get(i, ("物品%d" % i, ICON_HP, 10, 0, 0, vec(hp=20), []))
        w.utf(name); w.utf("物品说明：" + name); w.utf("")
        w.s16(icon, price, target, use, -1, FX_HEAL if target in (0, 1, 5, 6) else -1, 0, 0)
        w.bshorts(mods)                      # weaponArgs: the modifier vector
        w.bpairs(sts)                        # weaponExtra: (status, 1 apply / -1 cure)

    w.s8(len(profs))                                             # professions: wearable equipment
    for p, n in enumerate(profs):
        w.utf(n)
        w.sshorts([e for e in range(N_EQUIP) if e not in NO_STAFF.get(p, ())])
        w.spairs(LEARN.get(p, []))           # skillLevels: (skill, level) learned on reaching it

    # Hero classes, indexed by a hero actor's stats[14]. Stats: profession, start level, cap,
    # then six (skill group root, advance) pairs; advance 1 = learned, 0 = "未习得".
    # Curves per vital: (a, b, c, d) with value(L) = (aL^3 + bL^2 + cL + d) / 100.
    heroes = [
        ("云飞", 0, [1, 1, 1, 0, 0, 0], 2000, (0, 0, 2000, 10000), (0, 0, 500, 3000), (0, 0, 300, 1000)),
        ("月儿", 1, [1, 1, 0, 1, 0, 0], 1600, (0, 0, 1500, 8000), (0, 0, 800, 5000), (0, 0, 200, 600)),
        ("石头", 2, [1, 1, 0, 0, 0, 0], 1200, (0, 0, 2500, 12000), (0, 0, 300, 2000), (0, 0, 400, 1200)),
    ]
    start_equip = {0: [0, 1, -1, -1, -1], 1: [-1, -1, -1, -1, -1], 2: [-1, -1, -1, -1, -1]}
    # Starting supplies (kind-1 id, count): materials 1, 2 and 14 make smelting rules 0 and 12
    # possible; then potions and the elder's token (a key item: its info on the items page).
    supplies = {0: [(1, 2), (2, 2), (14, 1), (33, 3), (34, 1), (38, 1)], 1: [], 2: []}
    w.s8(len(heroes))
    for h, (name, prof, learned, spd, maxhp, maxmp, atk) in enumerate(heroes):
        w.utf(name); w.utf("")
        st = [prof, 1, 99]
        for s in range(6):
            st += [GROUP_TABLE[h][s][0], learned[s]]
        w.s16(*st)
        curves = [(0, 0, 0, spd), (0, 0, 0, 0), maxhp, (0, 0, 0, 0), maxmp, atk,
                  (0, 0, 100, 400), (0, 0, 200, 800), (0, 0, 100, 400), (0, 0, 0, 500), (0, 0, 0, 500),
                  (0, 0, 5000, 0)]       # 11: exp to the next level, 50 per level (never 0)
        w.s16(len(curves))
        for c in curves:
            w.s16(*c)
        w.s16(*start_equip[h])
        w.spairs(supplies[h])
        w.bshorts([])                    # levelArgs: vitals[17] = -1

    w.s8(1)                                                      # shops; shop 0 is the only one
    w.utf("杂货铺"); w.utf("")
    w.s16(0, 0)
    w.sshorts([])                            # skills for sale
    w.sshorts([0, 1, 5, 7])                  # equipment for sale
    w.sshorts([33, 34, 35, 36])              # items for sale

    # Enemies, indexed by a FightEnemy's stats[14]: level, AI type, gold, -, -, -, -, drop %,
    # equipment drop, item drop, then three (skill, chance %). Base vitals 0..11 (HP = max HP).
    # AI types 1..5 (FightEnemy.findTarget) cast the skill at 14 (5 also 12) once when hurt.
    enemies = [
        ("山贼", "山贼", [1, 0, 30, 0, 0, 0, 0, 50, 5, 33, 7, 20, -1, 0, -1, 0],
         [10, 60, 60, 10, 10, 10, 3, 5, 3, 5, 5, 60]),
        ("妖狼", "妖狼", [2, 1, 20, 0, 0, 0, 0, 100, -1, 1, 10, 30, 11, 50, 10, 0],
         [14, 50, 50, 10, 10, 12, 2, 4, 2, 5, 10, 40]),
    ]
    w.s8(len(enemies))
    for name, speaker, st, base in enemies:
        w.utf(name); w.utf(speaker)
        w.s16(*st)
        w.bshorts([])                        # extraArgs: must stay empty
        w.bshorts(base)
    return bytes(w.b)


# ------------------------------------------------------------------------------------ ui_res.bin
# UI picture slots in BagMenu.sprites; pieces (shortGrid rows) cut regions out of them.
UI_BIG, UI_SMALL, UI_PANEL, UI_HILITE, UI_CELL, UI_TITLE_BTN, UI_CMD, UI_ARROWS, UI_FRAMES, UI_PORTRAITS, \
    UI_BANNER, UI_TABS, UI_SYSTEM, UI_WORDS, UI_LABELS = range(15)
BIG_CHARS, SMALL_CHARS = '0123456789:%/+*', '0123456789/*+'   # drawNumber glyph order
TITLE_WORDS = ["NEW", "LOAD", "SOUND", "HELP", "ABOUT", "EXIT", "MUTE"]   # 0x80001+j / 0x80008+j
CMD_WORDS = [("ATK", RED), ("SKILL", 0xA040E0), ("ITEM", GREEN), ("DEF", BLUE), ("RUN", GREY)]
TAB_WORDS = ["STATUS", "EQUIP", "ITEMS", "SKILLS", "SMELT", "QUEST", "BOOKS"]
SYS_WORDS = ["RESUME", "SAVE", "SOUND", "HELP", "TITLE", "MUTE"]         # 0x10003+i
BUTTON_WORDS = ["OK", "BACK", "BUY", "SMELT", "<", ">", "UP", "DOWN", "ROLE"]     # touch buttons that have no picture
HERO_COLOURS = [BLUE, 0x20C0C0, 0xA040E0]
LABEL_WORDS = ["LV", "GOLD", "EXP", "HP", "MP", "ATK", "DEF", "SPD", "EVA", "CRIT", "SHOP"]   # page labels, 80x20


def ui_images():
    ims = {}
    ims[UI_BIG] = digits(8, 16, YELLOW, 2, BIG_CHARS)             # Tools.drawNumber large
    ims[UI_SMALL] = digits(6, 9, WHITE, 1, SMALL_CHARS)           # Tools.drawNumber small
    ims[UI_PANEL] = Img(480, 320, 0x102050, 220)                  # panel backgrounds, cut to size
    ims[UI_HILITE] = Img(480, 40, YELLOW, 110)                    # selection highlight
    ims[UI_CELL] = Img(480, 40, 0x9090A0, 150)                    # unselected cell / slot
    b = Img(72 * len(TITLE_WORDS), 60)                            # title buttons: normal row, selected row
    for j, word in enumerate(TITLE_WORDS):
        b.blit(label(72, 30, word, 0xC0C0C0, BLACK, 1 if len(word) > 5 else 2), 72 * j, 0)
        b.blit(label(72, 30, word, YELLOW, RED, 1 if len(word) > 5 else 2), 72 * j, 30)
    ims[UI_TITLE_BTN] = b
    c = Img(44 * len(CMD_WORDS), 44)                              # battle commands 攻 技 物 防 逃
    for i, (word, col) in enumerate(CMD_WORDS):
        c.blit(label(44, 44, word, col, WHITE, 1), 44 * i, 0)
    ims[UI_CMD] = c
    a = Img(64, 16)                                               # up, down, plus, minus
    a.tri(0, 2, 16, 12, WHITE, True); a.tri(16, 2, 16, 12, WHITE, False)
    a.ctext('+', WHITE, 2, 2, (32, 0, 16, 16)); a.ctext('-', WHITE, 2, 2, (48, 0, 16, 16))
    ims[UI_ARROWS] = a
    f = Img(96, 48)                                               # hero frame: selected, normal
    f.rect(0, 0, 48, 48, YELLOW); f.rect(48, 0, 48, 48, 0x606060)
    ims[UI_FRAMES] = f
    p = Img(40 * 3, 64)                                           # portraits: large row, small row
    for h, col in enumerate(HERO_COLOURS):
        p.blit(label(40, 40, "H%d" % (h + 1), col, WHITE, 2), 40 * h, 0)
        p.blit(label(24, 24, "H%d" % (h + 1), col, WHITE, 1), 40 * h, 40)
    ims[UI_PORTRAITS] = p
    ims[UI_BANNER] = label(300, 60, "RPG DEMO", 0xB02020, YELLOW, 4)   # title screen banner
    t = Img(120, 30 * len(TAB_WORDS))                             # role menu tab words
    for j, word in enumerate(TAB_WORDS):
        t.ctext(word, WHITE, 2, 2, (0, 30 * j, 120, 30))
    ims[UI_TABS] = t
    s = Img(160, 30 * len(SYS_WORDS))                             # system menu words
    for j, word in enumerate(SYS_WORDS):
        s.ctext(word, WHITE, 2, 2, (0, 30 * j, 160, 30))
    ims[UI_SYSTEM] = s
    b = Img(56 * len(BUTTON_WORDS), 26)
    for j, word in enumerate(BUTTON_WORDS):
        b.blit(label(56, 26, word, 0x505868, WHITE, 1), 56 * j, 0)
    ims[UI_WORDS] = b
    t = Img(80, 20 * len(LABEL_WORDS))
    for j, word in enumerate(LABEL_WORDS):
        t.text(2, 20 * j + 3, word, YELLOW, 2, 2)
    ims[UI_LABELS] = t
    return ims


def ui_res(ims):
    w = W()
    w.s16(len(ims)); w.s16(len(ims))
    for i in sorted(ims):
        data = ims[i].png()
        w.s16(i); w.s32(len(data)); w.raw(data)
    return bytes(w.b)


# ------------------------------------------------------------------------------------ uidata_n73.bin
class Grid:
    """shortGrid rows: drawable pieces [img, sx, sy, w, h] and rect rows [-1, 0, 0, 0, w, h]."""
    def __init__(self):
        self.rows, self.index = [], {}

    def row(self, r):
        r = tuple(r)
        if r not in self.index:
            self.index[r] = len(self.rows); self.rows.append(r)
        return self.index[r]

    def rect(self, w, h):
        return self.row((-1, 0, 0, 0, w, h))

    def piece(self, img, sx, sy, w, h):
        return self.row((img, sx, sy, w, h))


def ui_layout(g):
    """Returns {key: [row, x, y, row, x, y, ...]} with x, y relative to the screen centre (240, 160).
    Rect triples come first, in index order; drawable pieces follow."""
    L, centres = {}, {}

    def rects(key, lst):                      # lst of (cx, cy, w, h)
        L.setdefault(key, [])[0:0] = [v for cx, cy, w, h in lst for v in (g.rect(w, h), cx, cy)]
        centres[key] = [(cx, cy) for cx, cy, w, h in lst]

    def pieces(key, lst):                     # lst of (row, x, y)
        L.setdefault(key, []).extend(v for t in lst for v in t)

    def panel(w, h, x=0, y=0):
        return (g.piece(UI_PANEL, 0, 0, w, h), x, y)

    def grid(n, cw=56, ch=26):                # generic layout: 8 columns from the upper left
        return [(-196 + (i % 8) * 56, -110 + (i // 8) * 34, cw, ch) for i in range(n)]

    hl = lambda w, h: g.piece(UI_HILITE, 0, 0, w, h)
    cell = lambda w, h: g.piece(UI_CELL, 0, 0, w, h)

    # Rect tables the code indexes, with the count it needs (data.md 3.5); laid out generically.
    need = {0x10200: 18, 0x10300: 16, 0x10301: 18, 0x10400: 25, 0x10406: 9, 0x10407: 17, 0x10408: 25,
            0x10500: 14, 0x10600: 9, 0x10700: 17, 0x10701: 3, 0x10800: 11, 0x10801: 3, 0x10900: 23,
            0x20100: 2, 0x20101: 12, 0x20102: 7, 0x20103: 11, 0x30000: 4, 0x30001: 4}
    for key, n in need.items():
        rects(key, grid(max(n, 25)))
    for key in (0x10200, 0x10300, 0x10400, 0x10500, 0x10600, 0x10700, 0x10800, 0x10900):
        pieces(key, [panel(480, 320)])        # full-screen pages
    for key in (0x10301, 0x10406, 0x10407, 0x10408, 0x10801, 0x20103):
        pieces(key, [panel(460, 150, 0, -60)])
    for key in (0x10302, 0x10402, 0x10901, 0x10902, 0x10903):
        pieces(key, [(cell(56, 26), 0, 0)])   # cell backgrounds
    for key in (0x10303, 0x10403, 0x10501, 0x10601, 0x10702, 0x10703, 0x10802):
        pieces(key, [(hl(56, 26), 0, 0)])     # cell highlights

    # Title menu (BagMenu mode 0): exactly 6 buttons in a row; 2 is the sound toggle.
    rects(0x80000, [(-200 + 80 * j, 100, 72, 30) for j in range(6)])
    pieces(0x80000, [(g.piece(UI_BANNER, 0, 0, 300, 60), 0, -70)])
    for j in range(7):                        # 0x80001+j normal, 0x80008+j selected; j 6 = sound off
        pieces(0x80001 + j, [(g.piece(UI_TITLE_BTN, 72 * j, 0, 72, 30), 0, 0)])
        pieces(0x80008 + j, [(g.piece(UI_TITLE_BTN, 72 * j, 30, 72, 30), 0, 0)])

    # System menu (mode 108): buttons 0..4 in a column, 5 spare, 6 back.
    rects(0x10000, [(0, -100 + 40 * i, 160, 30) for i in range(5)] + [(0, 110, 60, 30), (200, 130, 60, 30)])
    pieces(0x10000, [panel(200, 220, 0, -20)])
    pieces(0x10001, [(hl(160, 30), 0, 0)])
    pieces(0x10002, [(cell(160, 30), 0, 0)])
    for i in range(6):                        # 0x10003..0x10008: RESUME SAVE SOUND HELP TITLE MUTE
        pieces(0x10003 + i, [(g.piece(UI_SYSTEM, 0, 30 * i, 160, 30), 0, 0)])

    # Role menu (mode 101): 0 ok, 1 back, 2..8 the seven tabs in a column.
    rects(0x10100, [(120, 130, 80, 30), (200, 130, 60, 30)] + [(-160, -120 + 36 * j, 120, 30) for j in range(7)])
    pieces(0x10100, [panel(480, 320)])
    pieces(0x10101, [(hl(120, 30), 0, 0)])
    pieces(0x10102, [(cell(120, 30), 0, 0)])
    for j in range(7):
        pieces(0x10103 + j, [(g.piece(UI_TABS, 0, 30 * j, 120, 30), 0, 0)])

    # Option popup (page 103): 0 title, 1..3 options.
    rects(0x10404, [(0, -60, 140, 30)] + [(0, -20 + 36 * i, 120, 30) for i in range(3)])
    pieces(0x10404, [panel(160, 160, 0, -20)])
    pieces(0x10405, [(hl(120, 30), 0, 0)])

    # Role menu pages and the shop, rect by rect as their drawers and touch handlers use them.
    word = lambda w: (g.piece(UI_LABELS, 0, 20 * LABEL_WORDS.index(w), 80, 20))
    title = lambda j: (g.piece(UI_TABS, 0, 30 * j, 120, 30), 0, -140)   # the role menu's tab word
    back, ok = (200, 135, 60, 30), (130, 135, 60, 30)
    for key in (0x10200, 0x10300, 0x10301, 0x10302, 0x10303, 0x10400, 0x10402, 0x10403, 0x10407, 0x10500,
                0x10501, 0x10600, 0x10601, 0x10700, 0x10701, 0x10702, 0x10703, 0x10800, 0x10801, 0x10802,
                0x10900, 0x10901, 0x10902, 0x10903, 0x20103):
        L.pop(key, None)
    heroes = [(-190 + 56 * j, -95, 48, 48) for j in range(3)]         # hero frames and portraits
    badges = [(-174 + 56 * j, -79, 24, 24) for j in range(3)]         # the small portraits
    hidden = (0, -155, 8, 8)

    # Status (102): 1 back, 2..4 heroes, 5..7 small portraits, 8..17 the numbers (labels beside).
    stats = ["LV", "GOLD", "EXP", "HP", "MP", "ATK", "DEF", "SPD", "EVA", "CRIT"]
    spots = [(-100 + 200 * (i // 5), -30 + 34 * (i % 5)) for i in range(10)]
    rects(0x10200, [hidden, back] + heroes + badges + [(x + 50, y, 100, 24) for x, y in spots])
    pieces(0x10200, [panel(480, 320), title(0)] + [(word(w), x - 60, y) for w, (x, y) in zip(stats, spots)])

    # Equipment (104): 0..2 heroes, 3..5 small portraits, 6..10 the slots (0 weapon top left, 4 top
    # right, 2 centre, 1 bottom left, 3 bottom right: the arrow keys' cross), 11 text, 12 the hero
    # walking, 13 unused, 14 back, 15 ok. Open list 0x10301: 0..11 four by three cells, 12 bar,
    # 13 up, 14 down, 15 unused, 16 back, 17 text.
    slots = [(-110, -5), (-110, 95), (-60, 45), (-10, 95), (-10, -5)]
    rects(0x10300, heroes + badges + [(x, y, 44, 44) for x, y in slots]
          + [(130, 0, 200, 150), (-195, 50, 40, 60), hidden, back, ok])
    pieces(0x10300, [panel(480, 320), title(1)])
    pieces(0x10302, [(cell(44, 44), 0, 0)])
    pieces(0x10303, [(hl(44, 44), 0, 0)])
    rects(0x10301, [(-200 + 52 * (i % 4), 5 + 48 * (i // 4), 48, 44) for i in range(12)]
          + [(-10, 53, 8, 140), (40, 10, 56, 26), (40, 95, 56, 26), hidden, back, (150, 40, 150, 100)])
    pieces(0x10301, [panel(470, 200, 0, 50)])

    # Items (103): 1 gold, 2 text, 3 back, 4..18 five by three cells, 19 up, 20 down, 21 bar,
    # 22 previous category, 23 next, 24 the category's name. 0x10407: the hero choice for two.
    rects(0x10400, [hidden, (170, -140, 100, 24), (-40, 90, 380, 50), back]
          + [(-200 + 56 * (i % 5), -75 + 50 * (i // 5), 52, 46) for i in range(15)]
          + [(150, -70, 56, 26), (150, 20, 56, 26), (90, -25, 8, 140), (-120, -140, 40, 26), (20, -140, 40, 26),
             (-50, -140, 100, 26)])
    pieces(0x10400, [panel(480, 320), (word("GOLD"), 100, -140)])
    pieces(0x10402, [(cell(52, 46), 0, 0)])
    pieces(0x10403, [(hl(52, 46), 0, 0)])
    pair = lambda y: [(-40, y - 18, 120, 14), (-40, y - 8, 120, 6), (-40, y + 6, 120, 14), (-40, y + 16, 120, 6)]
    (t0, b0, m0, c0), (t1, b1, m1, c1) = pair(-45), pair(35)
    rects(0x10407, [(-150, -45, 48, 48), (-150, 35, 48, 48), b0, c0, b1, c1, (100, -45, 100, 30), (100, 35, 100, 30),
                    t0, b0, m0, c0, t1, b1, m1, c1, (160, 90, 60, 30)])
    pieces(0x10407, [panel(420, 200, 0, -5)])

    # Skills (105): 0 text, 1..3 heroes, 4..6 small portraits, 7..12 three by two skills, 13 back.
    rects(0x10500, [(130, 0, 200, 150)] + heroes + badges
          + [(-160 + 60 * (i % 3), 0 + 60 * (i // 3), 52, 52) for i in range(6)] + [back])
    pieces(0x10500, [panel(480, 320), title(3)])
    pieces(0x10501, [(hl(52, 52), 0, 0)])

    # Quests (106): 1..3 rows, 4 bar, 5 the text, 6 up, 7 down, 8 back.
    rects(0x10600, [hidden] + [(-60, -100 + 36 * r, 320, 30) for r in range(3)]
          + [(115, -64, 8, 100), (0, 65, 420, 70), (170, -100, 56, 26), (170, -30, 56, 26), back])
    pieces(0x10600, [panel(480, 320), title(5)])
    pieces(0x10601, [(hl(320, 30), 0, 0)])

    # Smelting (88): 0, 1 the slots, 2 smelt, 3 "耗金钱:", 4 the cost, 5..8 materials, 9 bar, 11 unused,
    # 12 gold, 13 up, 14 down, 15 the list, 16 back. 0x10701: the progress box, its text, its bar.
    rects(0x10700, [(-130, -80, 160, 32), (-130, -35, 160, 32), (-130, 15, 100, 30), (-165, 70, 90, 24),
                    (-95, 70, 60, 24)] + [(90, -80 + 36 * r, 160, 30) for r in range(4)]
          + [(185, -26, 8, 140), hidden, hidden, (170, -140, 100, 24), (40, 90, 56, 26), (110, 90, 56, 26),
             (90, -120, 160, 20), back])
    pieces(0x10700, [panel(480, 320), title(4), (word("GOLD"), 100, -140)])
    pieces(0x10702, [(hl(160, 32), 0, 0)])
    pieces(0x10703, [(hl(100, 30), 0, 0)])
    rects(0x10701, [(0, 0, 240, 90), (0, -20, 200, 24), (0, 20, 200, 14)])

    # Books (110): 1..5 rows, 6 bar, 7 up, 8 down, 10 back. 0x10801: 1 the text, 2 exit.
    rects(0x10800, [hidden] + [(-40, -105 + 34 * r, 260, 30) for r in range(5)]
          + [(110, -37, 8, 160), (170, -100, 56, 26), (170, 30, 56, 26), hidden, back])
    pieces(0x10800, [panel(480, 320), title(6)])
    pieces(0x10802, [(hl(260, 30), 0, 0)])
    rects(0x10801, [hidden, (0, -5, 400, 170), (190, 90, 56, 26)])
    pieces(0x10801, [panel(440, 220, 0, 0)])

    # Shop (107): 1 text, 2..16 five by three cells (the price shows at a cell's lower right),
    # 17 up, 18 down, 19 bar, 20 back, 21 buy, 22 gold. Purchase 0x20103: 1 title, 2 "个", 3 total,
    # 4 owned, 5 amount, 6 gold, 7 the more arrow, 8 the fewer arrow, 9 ok, 10 back.
    rects(0x10900, [hidden, (-60, 92, 340, 44)] + [(-200 + 80 * (i % 5), -95 + 56 * (i // 5), 36, 30) for i in range(15)]
          + [(-60, 135, 56, 26), (0, 135, 56, 26), (205, -40, 8, 140), back, ok, (170, -140, 100, 24)])
    pieces(0x10900, [panel(480, 320), (word("SHOP"), -190, -140), (word("GOLD"), 100, -140)])
    pieces(0x10901, [(hl(36, 30), 0, 0)])
    pieces(0x10902, [(cell(36, 30), 0, 0)])
    pieces(0x10903, [(cell(32, 2), 0, 0)])
    rects(0x20103, [hidden, (0, -70, 260, 24), (5, -25, 40, 24), (-60, 15, 160, 24), (-60, 45, 160, 24),
                    (-10, -25, 40, 24), (90, 30, 100, 24), (-25, -45, 16, 16), (-25, -5, 16, 16), (-60, 90, 60, 30),
                    (60, 90, 60, 30)])
    pieces(0x20103, [panel(300, 230, 0, 5), (word("GOLD"), 90, 10)])

    # Battle command panel (mode 120): 2..6 commands, 7 portrait, 8 HP text, 9 HP bar, 10 MP text, 11 MP bar.
    rects(0x10A00, [(-230, -150, 10, 10), (-230, -130, 10, 10)] + [(-120 + 52 * i, 120, 48, 48) for i in range(5)]
          + [(-200, 120, 48, 48), (100, 105, 90, 14), (190, 105, 80, 8), (100, 130, 90, 14), (190, 130, 80, 8)])
    pieces(0x10A00, [panel(480, 70, 0, 125)])

    # Battle skill/item list (modes 121/122): 0 width, 1 text, four rows of 2..5 icon, 6..9 name and
    # 10..13 cost or count, 14 scroll bar, 15 up, 16 down, 17 back.
    rects(0x10B00, [(0, -130, 440, 20), (0, 110, 440, 40)]
          + [((-180, -60, 130)[i // 4], -90 + 40 * (i % 4), (40, 180, 100)[i // 4], 34) for i in range(12)]
          + [(225, -30, 10, 160), (225, -120, 24, 24), (225, 60, 24, 24), (200, 140, 60, 30)])
    pieces(0x10B00, [panel(480, 320)])
    for k in range(1, 5):
        pieces(0x10B00 + k, [(hl(180, 34), 0, 0)])

    # Field/battle HUD: 0 role menu (right), 1 system (bottom left), 2 '#' (top right), 3 shop
    # (bottom right), 4-5 spare; hero i: 5i+6 portrait, +7 HP text, +8 HP bar, +9 MP text, +10 MP bar.
    hud = [(215, 0, 50, 40), (-215, 135, 50, 40), (215, -135, 50, 40), (215, 135, 50, 40), (0, -150, 8, 8), (0, -140, 8, 8)]
    for i in range(3):
        y = -135 + 50 * i
        hud += [(-215, y, 40, 40), (-145, y - 10, 90, 12), (-145, y, 90, 5), (-145, y + 9, 90, 12), (-145, y + 19, 90, 5)]
    rects(0x20005, hud)

    rects(0x20104, [(0, -60, 200, 60)])                                   # battle banner (duizhan.png)
    rects(0x30002, [(0, -20, 360, 80), (-80, 50, 80, 30), (80, 50, 80, 30)])  # message box
    pieces(0x30002, [panel(400, 160, 0, 0)])
    rects(0x30003, [(0, 0, 360, 120)])                                    # battle result text
    pieces(0x30003, [panel(380, 140)])
    for z in range(8):                        # battle spawn points: 1..4, heroes right, monsters left
        n = z % 4 + 1
        x = 130 if z < 4 else -130
        rects(0x40000 + z, [(x + (i % 2) * 20, (2 * i - n + 1) * 28, 40, 40) for i in range(n)])

    # A word on the touch buttons of each page: {key: {rect index: word}}.
    buttons = {0x10000: {6: "BACK"}, 0x10100: {0: "OK", 1: "BACK"}, 0x10200: {1: "BACK"},
               0x10300: {14: "BACK", 15: "OK"}, 0x10301: {13: "UP", 14: "DOWN", 16: "BACK"},
               0x10400: {3: "BACK", 19: "UP", 20: "DOWN", 22: "<", 23: ">"}, 0x10500: {13: "BACK"},
               0x10600: {6: "UP", 7: "DOWN", 8: "BACK"}, 0x10700: {2: "SMELT", 13: "UP", 14: "DOWN", 16: "BACK"},
               0x10800: {7: "UP", 8: "DOWN", 10: "BACK"}, 0x10801: {2: "BACK"},
               0x10900: {17: "UP", 18: "DOWN", 20: "BACK", 21: "BUY"}, 0x10B00: {15: "UP", 16: "DOWN", 17: "BACK"},
               0x20103: {9: "OK", 10: "BACK"}, 0x20005: {0: "ROLE"}}
    for key, words in buttons.items():
        pieces(key, [(g.piece(UI_WORDS, 56 * BUTTON_WORDS.index(wd), 0, 56, 26),) + centres[key][i] for i, wd in words.items()])

    # Drawn-only pieces at p = 0.
    pieces(0x0204, [(g.piece(UI_ARROWS, 0, 0, 16, 16), 0, 0)])            # more (an up arrow)
    pieces(0x0205, [(g.piece(UI_ARROWS, 16, 0, 16, 16), 0, 0)])           # fewer (a down arrow)
    for t in range(2):                        # battle target marker (Actor.hasIcon): 0 monster, 1 hero
        pieces(0x0C00 + t, [(g.piece(UI_ARROWS, 16, 0, 16, 16), 0, 0)])
    pieces(0x0807, [(g.piece(UI_FRAMES, 0, 0, 48, 48), 0, 0)])          # hero frame selected
    pieces(0x0808, [(g.piece(UI_FRAMES, 48, 0, 48, 48), 0, 0)])         # hero frame normal
    for c in range(len(BIG_CHARS)):
        pieces(0x0900 + c, [(g.piece(UI_BIG, 8 * c, 0, 8, 16), 0, 0)])
    for i in range(5):
        pieces(0x0A00 + i, [(g.piece(UI_CMD, 44 * i, 0, 44, 44), 0, 0)])
    for c in range(len(SMALL_CHARS)):
        pieces(0x0B00 + c, [(g.piece(UI_SMALL, 6 * c, 0, 6, 9), 0, 0)])
    for h in range(3):                        # portraits: PORTRAIT + class, and +256 the small one
        pieces(PORTRAIT + h, [(g.piece(UI_PORTRAITS, 40 * h, 0, 40, 40), 0, 0)])
        pieces(PORTRAIT + 256 + h, [(g.piece(UI_PORTRAITS, 40 * h, 40, 24, 24), 0, 0)])
    return L


PORTRAIT = 0x0D00                            # portrait ui id of hero class 0 (+1, +2 for the others)
EXTENT = {0: (16, 16), 1: (12, 10), 2: (2, 6), 3: (1, 4), 4: (1, 8), 8: (1, 15)}   # p: (t count, z count)


def uidata():
    g = Grid()
    blank = g.rect(8, 8)                      # keys nothing lays out hold one invisible rect
    L = ui_layout(g)
    assert all(k >> 16 in EXTENT and (k >> 8 & 255) < EXTENT[k >> 16][0] and (k & 255) < EXTENT[k >> 16][1] for k in L)
    w = W()
    body = W()
    body.s16(max(EXTENT) + 1)
    for p in range(max(EXTENT) + 1):
        tn, zn = EXTENT.get(p, (0, 0))
        body.s16(tn)
        for t in range(tn):
            body.s16(zn)
            for z in range(zn):
                body.sshorts(L.get(p << 16 | t << 8 | z) or [blank, 0, 0])
    w.s16(len(g.rows))
    for r in g.rows:
        w.sshorts(r)
    w.raw(body.b)
    return bytes(w.b)


# ------------------------------------------------------------------------------------ tile sets
def tileset(img, modules):
    """TileSet.load layout: byte colourings, per colouring int length + PNG; short modules, 4 shorts each."""
    w = W()
    data = img.png()
    w.s8(1); w.s32(len(data)); w.raw(data)
    w.s16(len(modules))
    for m in modules:
        w.s16(*m)
    return bytes(w.b)


# Map/1.mm: figures, 24x32 each (the sign is 32x24). Module index = position in this list.
FIGURES = [("H1", BLUE), ("H2", 0x20C0C0), ("H3", 0xA040E0), ("M", RED), ("B", 0xA06040), ("W", 0x707070),
           ("P", GREEN), ("T", YELLOW), ("F", 0xFF8020), ("I", 0x906030)]
FIG_SIGN = len(FIGURES)
# Map/2.mm: effects 24x24 (FX_*), then 16x16 icons (ICON_* + FX_COUNT).
ICONS = [("WP", 0xC0C0C0), ("AR", 0x8080C0), ("BT", 0x806040), ("HT", 0xC08040), ("RG", YELLOW),
         ("HP", RED), ("MP", BLUE), ("MT", GREY), ("SK", 0xA040E0), ("KY", 0xE0A000),
         ("PS", GREEN), ("!", YELLOW), ("RV", WHITE), ("PA", 0xE0E060)]
FX_COUNT = 3


def tilesets():
    t = Img(16 * 5, 16)                       # 0 grass, 1 wall, 2 water, 3 path, 4 tree (on layer1)
    t.rect(0, 0, 16, 16, 0x58B048)
    t.rect(16, 0, 16, 16, 0x505050); t.frame(16, 0, 16, 16, 0x303030, 1)
    t.rect(32, 0, 16, 16, 0x3878D8)
    t.rect(48, 0, 16, 16, 0xD8C088)
    t.disc(64 + 7, 7, 7, 0x1E6020)
    save('Map/0.mm', tileset(t, [(16 * i, 0, 16, 16) for i in range(5)]))

    f = Img(24 * len(FIGURES) + 32, 32)
    for i, (word, col) in enumerate(FIGURES):
        f.blit(label(24, 32, word, col, WHITE, 1 if len(word) > 1 else 2), 24 * i, 0)
    f.blit(label(32, 24, "SIGN", 0xF0F0E0, BLACK, 1), 24 * len(FIGURES), 0)
    save('Map/1.mm', tileset(f, [(24 * i, 0, 24, 32) for i in range(len(FIGURES))] + [(24 * len(FIGURES), 0, 32, 24)]))

    e = Img(24 * FX_COUNT + 16 * len(ICONS), 24)
    e.disc(11, 11, 11, YELLOW)                                          # hit
    e.rect(24 + 8, 2, 8, 20, GREEN); e.rect(24 + 2, 8, 20, 8, GREEN)    # heal
    e.disc(48 + 11, 11, 11, 0xA040E0)                                   # magic
    for i, (word, col) in enumerate(ICONS):
        e.blit(label(16, 16, word, col, BLACK, 1), 24 * FX_COUNT + 16 * i, 0)
    save('Map/2.mm', tileset(e, [(24 * i, 0, 24, 24) for i in range(FX_COUNT)]
                             + [(24 * FX_COUNT + 16 * i, 0, 16, 16) for i in range(len(ICONS))]))


# ------------------------------------------------------------------------------------ map 0
MAP_W, MAP_H, TILE = 40, 30, 16
POND = (28, 4, 35, 9)                         # x1, y1, x2, y2 (exclusive) in tiles
TREES = [(5, 5), (6, 5), (20, 22), (21, 22), (22, 22), (25, 12)]
PATH_ROW, PATH_COL = 15, 10


def maps():
    layer0, layer1, layer2 = [], [], []
    for y in range(MAP_H):
        for x in range(MAP_W):
            edge = x in (0, MAP_W - 1) or y in (0, MAP_H - 1)
            pond = POND[0] <= x < POND[2] and POND[1] <= y < POND[3]
            tile = 1 if edge else 2 if pond else 3 if y == PATH_ROW or x == PATH_COL else 0
            layer0.append(tile)                                     # tile id = index in tileIndexLookup
            layer1.append(0 if (x, y) in TREES else -1)             # sprite group 0 = tree
            layer2.append(1 if edge or pond or (x, y) in TREES else 0)   # 1 blocked, 0 free
    m = W()
    m.u8(MAP_W); m.u8(MAP_H); m.s8(TILE); m.s8(TILE)
    m.s8(0); m.s8(0)                          # record 0 in mi.mi and in bi.bi
    for layer in (layer0, layer1, layer2):
        for v in layer:
            m.s8(v)
    save('Map/0.m', bytes(m.b))

    rec = W()
    rec.s8(1); rec.s16(0)                     # tile sets this map marks: 0
    rec.s16(0)                                # its object list (only stored): empty
    rec.u8(4); rec.raw(bytes([0, 0, 0, 1, 0, 2, 0, 3]))   # groups: (tile set, module) grass wall water path
    rec.u8(4); rec.raw(bytes([0, 0, 1, 0, 2, 0, 3, 0]))   # tile ids 0..3: (group, flip code 0)
    mi = W()
    mi.u8(0); mi.s32(0); mi.raw(rec.b)        # one offset (count-1 = 0), relative to the table end
    save('Map/mi.mi', bytes(mi.b))

    rec = W()
    rec.s8(0)                                 # extra tile sets marked: none
    rec.s8(1); rec.raw(bytes([0, 4]))         # sprite sources: (tile set 0, module 4 tree)
    rec.s8(1); rec.s8(1); rec.raw(bytes([0, 0, 0, 256 - 4]))   # group 0: 1 piece (source 0, flip 0, dx 0, dy -4)
    bi = W()
    bi.s8(0); bi.s32(0); bi.raw(rec.b)
    save('Map/bi.bi', bytes(bi.b))


# ------------------------------------------------------------------------------------ sprite sheets
def sheet(refs, frames, anims, box1, box2):
    """refs: (tile set, module); frames: lists of (ref, flip, dx, dy); anims: lists of
    (frame, duration, word1); every frame uses first box 0 and second box 0."""
    sets = sorted({s for s, _ in refs})
    w = W()
    w.s16(len(sets)); w.s16(*sets)            # image sets (TileSet ids)
    for _ in sets:
        w.s16(0)                              # pieceIndices: none
    for _ in sets:
        w.s8(0)                               # variant sets: none
    w.s16(len(refs))
    for s, mod in refs:
        w.s32(s << 16 | mod)                  # module refs
    w.s16(len(frames))
    w.raw(bytes(2 * len(frames)))             # per frame: first box 0, second box 0
    w.raw(bytes(len(f) for f in frames))      # pieces per frame
    starts = [0]
    for f in frames:
        starts.append(starts[-1] + len(f))
    w.s16(*starts)
    w.s16(starts[-1])
    for f in frames:
        for ref, flip, dx, dy in f:
            w.s32(flip << 28 | ref << 18 | (dx & 0x1FF) << 9 | (dy & 0x1FF))
    w.s16(len(anims))
    w.raw(bytes(len(anims)))                  # unused per-animation byte
    w.raw(bytes(len(a) for a in anims))       # frames per animation
    offs = [0]
    for a in anims:
        offs.append(offs[-1] + 2 * len(a))
    w.s16(*offs)                              # start of each animation, in shorts
    w.s16(sum(len(a) for a in anims))
    for a in anims:
        for frame, dur, word1 in a:
            w.s16(frame | dur << 10, word1 - 0x10000 if word1 > 0x7FFF else word1)
    w.s16(1, 1)
    w.s16(*box1); w.s16(*box2)                # first box (top of the figure), second box (contact)
    w.s16(0)                                  # extra records: none
    return bytes(w.b)


HIT = 0x2000                                  # top nibble 2: this frame deals the damage
MOVES = 0x100                                 # first frame, bits 8-11 = 1: the action walks to its target


def figure_sheet(module, battle, hit_sound=0):
    """A field sheet (0-2 stand, 3-5 walk) or a battle sheet (0 idle, 1 attack, 2 hurt, 3 low HP,
    4 down, 5-10 skills, 11 move) for one 24x32 figure whose feet are at the actor position."""
    ref = [(1, module)]
    stand, step, lunge, hurt, down, cast = range(6)
    frames = [[(0, 0, -12, -32)], [(0, 0, -12, -34)], [(0, 0, -20, -32)], [(0, 0, -6, -32)],
              [(0, 1, -16, -24)],            # flip code 1: turned, lying down
              [(0, 0, -12, -36)]]
    if battle:
        strike = lambda f, first=0: [(f, 3, first), (f, 3, HIT | hit_sound << 4), (stand, 2, 0)]
        anims = [[(stand, 6, 0), (step, 6, 0)], strike(lunge, MOVES), [(hurt, 3, 0), (stand, 2, 0)], [(hurt, 6, 0)],
                 [(down, 6, 0)]] + [strike(cast)] * 6 + [[(step, 2, 0), (stand, 2, 0)]]
    else:
        anims = [[(stand, 10, 0)]] * 3 + [[(stand, 3, 0), (step, 3, 0)]] * 3 + [[(stand, 10, 0)]] * 6
    return sheet(ref, frames, anims, (-12, -32, 12, 0), (-16, -16, 16, 16))


def icon_sheet():
    """Animation i shows icon i (ICON_*), centred on the position."""
    refs = [(2, FX_COUNT + i) for i in range(len(ICONS))]
    frames = [[(i, 0, -8, -8)] for i in range(len(ICONS))]
    return sheet(refs, frames, [[(i, 10, 0)] for i in range(len(ICONS))], (-8, -8, 8, 8), (-8, -8, 8, 8))


def effect_sheet():
    """Animation FX_*: three frames rising over the target; frame 1 is the hit frame."""
    refs = [(2, i) for i in range(FX_COUNT)]
    frames = [[(i, 0, -12, -44 - 4 * k)] for i in range(FX_COUNT) for k in range(3)]
    anims = [[(3 * i, 2, 0), (3 * i + 1, 2, HIT), (3 * i + 2, 2, 0)] for i in range(FX_COUNT)]
    return sheet(refs, frames, anims, (-12, -44, 12, -20), (-12, -44, 12, -20))


def sign_sheet():
    return sheet([(1, FIG_SIGN)], [[(0, 0, -16, -24)]], [[(0, 10, 0)]] * 6, (-16, -24, 16, 0), (-16, -24, 16, 0))


# Sheet ids (GameEngine.sheets index): actor stats[6], hero battle sheet stats[17], animSet.
SHEETS = [
    ("hero 1 field", lambda: figure_sheet(0, False)), ("hero 1 battle", lambda: figure_sheet(0, True, 1)),
    ("hero 2 field", lambda: figure_sheet(1, False)), ("hero 2 battle", lambda: figure_sheet(1, True, 5)),
    ("hero 3 field", lambda: figure_sheet(2, False)), ("hero 3 battle", lambda: figure_sheet(2, True, 10)),
    ("monster field", lambda: figure_sheet(3, False)), ("bandit battle", lambda: figure_sheet(4, True)),
    ("wolf battle", lambda: figure_sheet(5, True)), ("villager", lambda: figure_sheet(6, False)),
    ("elder", lambda: figure_sheet(7, False)), ("fox (FollowActor: 1 lunges)", lambda: figure_sheet(8, True)),
    ("guard", lambda: figure_sheet(9, False)), ("sign", sign_sheet),
    ("effects (animSet)", effect_sheet), ("icons", icon_sheet),
]
SHEET_EFFECTS, SHEET_ICONS = 14, 15


def sheets():
    w = W()
    w.s16(len(SHEETS))
    for _, make in SHEETS:
        w.raw(make())
    return bytes(w.b)


# ------------------------------------------------------------------------------------ scene.bin
# Actor kinds: the Java class a class id is made of (constructor argument in the class row).
CHARACTER, PATROL, CHASE, FOLLOW, IDLE, SPAWN, PANEL, NULL, SELECTABLE, BATTLE, ENEMY = range(11)
# Class rows: (kind, constructor argument or -1, actorTypes code, actorFlags, classTable group, portrait ui id)
CLASSES = [
    (CHARACTER, -1, 0, 0, 0, PORTRAIT), (CHARACTER, -1, 0, 0, 1, PORTRAIT + 1), (CHARACTER, -1, 0, 0, 2, PORTRAIT + 2),
    (CHASE, -1, 0, 0, 0, PORTRAIT), (ENEMY, -1, 0, 0, 0, PORTRAIT), (ENEMY, -1, 0, 0, 0, PORTRAIT),
    (PATROL, -1, 0, 0, 0, PORTRAIT), (SELECTABLE, -1, 21, 0, 0, PORTRAIT), (FOLLOW, 1, 0, 0, 0, PORTRAIT),
    (IDLE, -1, 0, 0, 0, PORTRAIT), (PANEL, -1, 0, 0, 0, PORTRAIT), (SPAWN, -1, 0, 0, 0, PORTRAIT),
    (NULL, -1, 0, 0, 0, PORTRAIT), (BATTLE, -1, 0, 0, 0, PORTRAIT),
]
UPDATE, VISIBLE, LEADER, FOLLOWER = 8, 16, 8192, 16384
TEXTS = ["", "云飞", "月儿", "石头", "村民", "老者", "年轻人，村东的妖狼又出来伤人了，你去看看吧。",
         "妖狼", "小狐", "守卫", "告示", "告示：村东有妖狼出没，行人小心。"]
QUESTS = ["除妖", "#1.去村东打败妖狼#100.妖狼已除，回去告诉老者",
          "寻药", "#1.替老者买一瓶金疮药#100.已把金疮药交给老者"]


def actor(cls, aid, flags, x, y, sheet, data=-1, facing=3, mode=50, event=-1, hit=(0, 0, 0, 0), extra=()):
    """stats[0..15]: class, id, flags, state, draw mode, event, sheet, animation, x, y, hit rect
    x1 y1 x2 y2 (world pixels), data id, facing (0 left 1 right 2 up 3 down); then per kind."""
    return [cls, aid, flags, 0, mode, event, sheet, 0, x, y] + list(hit) + [data, facing] + list(extra)


ACTORS = [
    actor(0, 1, UPDATE | VISIBLE | LEADER, 168, 248, 0, data=0, extra=(1, 1)),    # hero 1: name text 1, battle sheet 1
    actor(1, 2, UPDATE | VISIBLE | FOLLOWER, 168, 248, 2, data=1, extra=(2, 3)),  # hero 2, follows hero 1
    actor(6, 10, UPDATE | VISIBLE, 300, 248, 9, extra=(4,)),                       # PatrolActor villager
    actor(3, 11, UPDATE | VISIBLE, 520, 360, 6, hit=(440, 300, 600, 440),         # ChaseActor wolf: chases
          extra=(7, 30, 4, 0, 0)),                                                #   inside its rect, battle 30
    actor(8, 12, UPDATE | VISIBLE, 120, 400, 11, hit=(72, 352, 168, 440), extra=(0, 8)),  # FollowActor mode 1
    actor(9, 13, UPDATE | VISIBLE, 232, 120, 12, extra=(9,)),                      # IdleActor guard
    actor(7, 14, UPDATE | VISIBLE, 168, 104, 10, event=6, hit=(140, 80, 196, 140), extra=(5,)),  # elder: talk text 6
    actor(11, 15, UPDATE, 40, 40, -1, facing=11, extra=[0, 0, 0, 0, 1] + [0] * 14),   # SpawnActor (35 shorts):
                                                                                   #   wolf 11 back 1 minute after
    actor(10, 16, UPDATE | VISIBLE, 200, 232, 13, extra=(10,)),                    # ScenePanel sign (text 11)
    actor(12, 17, UPDATE | VISIBLE, 56, 56, -1),                                   # NullActor
    actor(13, 30, 0, 0, 0, -1, extra=(0, 0, 1, 40, 0, 41, 0, -1, -1, -1, -1, 0, -1)),  # BattleScene: BFBack_0,
    actor(4, 40, UPDATE | VISIBLE, 0, 0, 7, data=0, facing=0),                     #   mode 0, fixed group 40+41
    actor(5, 41, UPDATE | VISIBLE, 0, 0, 8, data=1, facing=0),                     # FightEnemy wolf (enemy 1)
]
START = [0, 1, 2]                             # start map id, then the party's actor ids


def key(t, anim, x, y, flags=0):
    """A cutscene key frame (Actor.updateAnimation): time, animation, sound (-1 none), x, y, flags
    (0x1 face right, 0x2/0x4 hide, 0x8 end of the track)."""
    return struct.pack('>hbbhhb', t, anim, -1, x, y, flags)


# Cutscene tracks: per event id (an actor's stats[5]), one track per place in GameEngine.actors
# (the party first, then the other actors in ACTORS order). Event 6, the elder's talk: the elder
# (place 6) walks up out from under the talk panel and back (field animations: 2 stand down, 4 walk
# up, 5 walk down).
TRACKS = {6: {6: key(0, 4, 168, 104) + key(4, 5, 168, 80) + key(8, 2, 168, 104) + key(9, 2, 168, 104, 8)}}
# What an event does to the quest log and the books, in threes: (0, quest, progress) or (1, book, 0).
# The elder gives the quest 除妖 and the books 【华佗手记·上】 and 【华佗手记·中】.
EVENT_ACTIONS = {6: [0, 0, 1, 1, 0, 0, 1, 1, 0]}


def scene():
    """scene.bin: every list is one Tools.readShortArray (short count + shorts) or UTF list:
    START; short C + C class rows; short A + A actor stats (all on map 0); short T + T texts
    (GameEngine.textOf ids); short Q + Q quest labels (title, "#progress.text..." per quest);
    short E + per event id a short count of tracks, each a byte count + its key frames (TRACKS);
    short N + per event id its actions (EVENT_ACTIONS)."""
    w = W()
    w.sshorts(START)
    w.s16(len(CLASSES))
    for c in CLASSES:
        w.sshorts(c)
    w.s16(len(ACTORS))
    for a in ACTORS:
        w.sshorts(a)
    for lst in (TEXTS, QUESTS):
        w.s16(len(lst))
        for s in lst:
            w.utf(s)
    w.s16(max(TRACKS) + 1)
    for e in range(max(TRACKS) + 1):
        tracks = TRACKS.get(e, {})
        w.s16(max(tracks) + 1 if tracks else 0)
        for t in range(max(tracks) + 1 if tracks else 0):
            w.s8(len(tracks.get(t, b''))); w.raw(tracks.get(t, b''))
    w.s16(max(EVENT_ACTIONS) + 1)
    for e in range(max(EVENT_ACTIONS) + 1):
        w.sshorts(EVENT_ACTIONS.get(e, []))
    return bytes(w.b)


# ------------------------------------------------------------------------------------ images, sounds
def images():
    out = {
        'bg.png': label(480, 320, "HELP", 0x203040, WHITE, 4),
        'bz.png': Img(480, 320),
        'menuback.png': label(480, 320, "MENU", 0x303030, WHITE, 4),
        'icon1.png': label(48, 24, "MENU", 0x406080, WHITE, 1),     # HUD: system menu
        'icon2.png': label(48, 24, "CATCH", 0x408040, WHITE, 1),    # HUD: '#' corner
        'icon3.png': label(48, 24, "SHOP", 0x806040, WHITE, 1),     # HUD: shop
        'number.png': digits(10, 16, WHITE, 2),
        'back.png': label(80, 32, "BACK", 0x606060, WHITE, 2),
        'bisha.png': Img(72, 72),
        'duizhan.png': label(200, 60, "BATTLE", 0x802020, YELLOW, 4),
        'bin/gplus/moreGame.png': label(480, 320, "MORE GAMES", 0x204080, WHITE, 4),
        # MainMenuCanvas: banner over the sound prompt, the prompt, its 5 progress dots (left half
        # lit, right half dim), the YES/NO strip (touch x < 23 / x > 457 at the bottom), intro frames.
        'menuBanner.png': label(360, 100, "RPG DEMO", 0xB02020, YELLOW, 5),
        'title.png': label(160, 32, "SOUND ON?", 0x303060, WHITE, 2),
        'item.png': Img(32, 16),
        'bottom.png': Img(480, 32, 0x202020),
        'frame0.png': label(240, 120, "INTRO 1", 0x305080, WHITE, 3),
        'frame1.png': label(240, 120, "INTRO 2", 0x308050, WHITE, 3),
        'frame2.png': label(240, 120, "INTRO 3", 0x805030, WHITE, 3),
        # help and about pages: background at (240,160), title at (243,20), back button at (450,290)
        'panel.png': Img(480, 320, 0x203040),
        'aboutTitle.png': label(160, 32, "ABOUT", 0x304070, WHITE, 2),
        'backButton.png': label(50, 50, "BACK", 0x606060, WHITE, 1),
    }
    for n, col in enumerate([WHITE, WHITE, YELLOW, 0xFF8020, YELLOW, 0xFF8020]):
        out['num%d.png' % n] = digits(10, 16, col, 2)                 # 10 digits "0123456789"
    for n, col in enumerate([0x406030, 0x504030, 0x302050]):
        out['BFBack_%d.png' % n] = label(480, 320, "FIELD %d" % n, col, 0xA0A0A0, 3)
    out['bz.png'].frame(0, 0, 480, 320, 0xC0A040, 6)
    out['bisha.png'].disc(35, 35, 35, RED); out['bisha.png'].ctext("SP", WHITE, 3, 3)
    out['item.png'].rect(2, 2, 12, 12, YELLOW); out['item.png'].rect(18, 2, 12, 12, 0x505050)
    b = out['bottom.png']
    b.ctext("YES", GREEN, 1, 2, (0, 0, 40, 32)); b.ctext("NO", RED, 1, 2, (440, 0, 40, 32))
    b.ctext("SOUND?", WHITE, 2, 2)
    return out


SOUNDS_MP3 = ['menu', 'scene_1', 'scene_2', 'scene_3', 'scene_4', 'battle',
              'hero1_attack1', 'hero1_attack2', 'hero2_attack1', 'hero3_attack1', 'click1', 'click2']
SOUNDS_WAV = ['attack', 'hero1_skill_attack', 'hero1_skill6_1', 'hero1_skill6_2', 'hero2_skill1', 'hero2_skill2',
              'hero2_skill3', 'hero2_skill4', 'hero2_skill5_6', 'hero3_skill1', 'hero3_skill3', 'hero3_skill5',
              'hero3_skill6', 'skill_cure', 'hit1', 'xuanze']


def silent_wav(n=800, rate=8000):             # 0.1 s of 16-bit mono zeros
    data = bytes(2 * n)
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt ' +
            struct.pack('<IHHIIHH', 16, 1, 1, rate, rate * 2, 2, 16) + b'data' + struct.pack('<I', len(data)) + data)


def silent_mp3(frames=10):                    # MPEG-1 Layer III 128 kbit/s 44.1 kHz mono; zero side info
    return (bytes([0xFF, 0xFB, 0x90, 0xC0]) + bytes(413)) * frames


def main():
    save('gamedata.bin', gamedata())
    save('ui_res.bin', ui_res(ui_images()))
    save('uidata_n73.bin', uidata())
    tilesets()
    maps()
    save('sheets.bin', sheets())
    save('scene.bin', scene())
    for name, im in images().items():
        save(name, im.png())
    for s in SOUNDS_MP3:
        save('Sound/%s.mp3' % s, silent_mp3())
    for s in SOUNDS_WAV:
        save('Sound/%s.wav' % s, silent_wav())


if __name__ == '__main__':
    main()
