package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes every data pack the game reads into src/main/resources/res (or the directory given as
 * the only argument). Run from the project root with: java tools/PackWriter.java [outputDir]
 *
 * The layouts follow the loaders in src/main/java/unnamed (GameUtils, Sprite, AnimatedSheet,
 * Animation, TileMap and Scene).
 * All values are little-endian. Art is plain single-colour placeholder PNGs. Chinese text is
 * kept as unicode escapes so the file compiles under any platform encoding.
 */
public final class PackWriter
{
    // Screen and map geometry
    static final int VIEW_W = 176;
    static final int VIEW_H = 208;
    static final int TILE = 16;
    static final int SUB_CELL = 12;          // checkpoint revive assumes 12 px sub-cells
    static final int MAP_COLS = 48;          // 768 px, a multiple of 48 so tiles and sub-cells align
    static final int MAP_ROWS = 15;          // 240 px
    static final int FLOOR_Y = 192;          // top of the ground, feet rest here
    static final int CELL_W = 192;           // activation cells: 4 across, 1 down
    static final int CELL_H = 240;

    // Physics codes (res-formats 2.7)
    static final int PHYS_EMPTY = 0;
    static final int PHYS_SOLID = 1;
    static final int PHYS_PLATFORM = 2;
    static final int PHYS_LADDER = 3;
    static final int PHYS_LEDGE = 5;          // solid for the hero only, grabbed from below
    static final int PHYS_LEDGE_SOLID = 6;

    // Tile ids in fpng.bin[0]
    static final int TILE_GROUND = 0;
    static final int TILE_LADDER = 0;

    // t.bin / apng.bin sheet ids (the Sprite pool holds 0..24)
    static final int SHEET_COUNT = 25;
    static final int SHEET_HERO = 17;        // hero + portraits, loaded permanently
    static final int SHEET_ENEMY = 18;       // grunts, loaded permanently
    static final int SHEET_LABEL = 19;       // Scene.labelFont, tile 0 only
    static final int SHEET_FRAME = 20;       // Scene.frameSheet, tile 0 only
    static final int SHEET_HUD = 21;         // Scene.hudIcons, 30 tiles
    static final int SHEET_BOSS = 22;
    static final int SHEET_PROPS = 23;       // items, doors, effects (permanent through type 12)

    // Actor types (a.bin index)
    static final int ANIM_SLOTS = 45;
    static final int TYPE_HERO = 0;
    static final int TYPE_GRUNT = 1;
    static final int TYPE_SPARK = 11;
    static final int TYPE_BUG = 14;          // Effect, no drop
    static final int TYPE_CRATE = 15;        // Effect, breakable, drops
    static final int TYPE_PLATFORM = 16;
    static final int TYPE_DOOR = 17;
    static final int TYPE_SWITCH = 18;
    static final int TYPE_CARD = 19;
    static final int TYPE_SHOT = 21;         // turret variant 2
    static final int TYPE_ENEMY_SHOT = 12;   // type 2's shot (Effect.handleDive)
    static final int TYPE_HEALTH = 23;
    static final int TYPE_TURRET = 25;
    static final int TYPE_ITEM = 29;         // command 7
    static final int TYPE_BONUS = 32;        // command 10
    static final int TYPE_BEAM = 37;         // turret variant 1
    static final int TYPE_PUFF = 20;
    static final int TYPE_BOSS = 26;
    static final int TYPE_BOSS_HIT = 31;     // Player2.canBeHitBy spawns it when the boss hits
    static final int TYPE_PORTRAIT = 33;
    static final int TYPE_PORTRAIT2 = 34;

    // Spawn byte 5 flags and command types
    static final int FACE_LEFT = 0x80;
    static final int CMD_CAMERA = 1;
    static final int CMD_EXIT = 2;
    static final int CMD_WARP = 3;
    static final int CMD_WAVE = 4;
    static final int CMD_REVERSE_WAVE = 5;
    static final int CMD_POPUP = 6;
    static final int CMD_ITEM = 7;
    static final int CMD_DIALOG = 8;
    static final int CMD_CHECKPOINT = 9;
    static final int CMD_BONUS = 10;
    static final int POPUP_DIRECTIONS = 11;
    static final int POPUP_CHARGE = 12;
    static final int POPUP_AMBUSH = 13;

    // Spawn extras
    static final int DROP_HEALTH = 1;
    static final int DROP_CARD = 2;
    static final int DOOR_WARP = 0;
    static final int DOOR_EXIT = 1;

    // Placeholder colours
    static final int COLOR_TITLE_BG = 0x102040;
    static final int COLOR_LOGO = 0xF0C040;
    static final int COLOR_HEADER = 0x3A8050;
    static final int COLOR_HERO = 0x60C0F0;
    static final int COLOR_ENEMY = 0xD03030;
    static final int COLOR_BOSS = 0x802060;
    static final int COLOR_PROPS = 0xE0E040;
    static final int COLOR_HUD = 0x406030;
    static final int COLOR_LABEL = 0x9060C0;
    static final int COLOR_FRAME = 0xA04020;
    static final int COLOR_GROUND = 0x805830;
    static final int COLOR_UNUSED = 0x808080;

    public static void main(String[] args) throws IOException
    {
        Path out = Paths.get(args.length > 0 ? args[0] : "src/main/resources/res");
        Files.createDirectories(out);

        Sheet[] sheets = sheets();
        List<byte[]> descriptors = new ArrayList<>();
        List<byte[]> sheetImages = new ArrayList<>();
        for (Sheet sheet : sheets)
        {
            descriptors.add(sheet.descriptor());
            sheetImages.add(sheet.png());
        }

        List<byte[]> maps = new ArrayList<>();
        List<byte[]> scenes = new ArrayList<>();
        for (int chapter = 0; chapter < 8; chapter++)
        {
            buildChapter(chapter, maps, scenes);
        }

        write(out, "img.bin", blockPack(titleImages()));
        write(out, "logo.bin", blockPack(logoImages()));
        write(out, "string.bin", blockPack(strings()));
        write(out, "dialoge.bin", blockPack(dialogues()));
        write(out, "sound.bin", streamPack(sounds()));
        write(out, "t.bin", streamPack(descriptors));
        write(out, "apng.bin", blockPack(sheetImages));
        write(out, "a.bin", streamPack(animations(sheets)));
        write(out, "fpng.bin", blockPack(List.of(png(TILE, TILE, COLOR_GROUND))));
        write(out, "m.bin", streamPack(maps));
        write(out, "s.bin", streamPack(scenes));
    }

    // ------------------------------------------------------------------ images and text

    /** img.bin: [0] title background, [1] title logo, [2] header image. */
    static List<byte[]> titleImages()
    {
        return List.of(png(VIEW_W, VIEW_H, COLOR_TITLE_BG), png(100, 20, COLOR_LOGO), png(150, 60, COLOR_HEADER));
    }

    /** logo.bin: four splash pages. */
    static List<byte[]> logoImages()
    {
        return List.of(png(120, 60, 0xFFFFFF), png(120, 60, 0x2040A0), png(120, 60, 0x20A040), png(120, 60, 0xA02040));
    }

    /** string.bin: help, about, unused slot, story pages 3..8, ending. */
    static List<byte[]> strings()
    {
        List<byte[]> list = new ArrayList<>();
        // 0 help: "Help: arrows move / 5 attacks / left soft pages / right soft returns", 2 per page
        list.add(text(2, "\u5e2e\u52a9\uff1a\u65b9\u5411\u952e\u79fb\u52a8", "5\u952e\u653b\u51fb",
            "\u5de6\u8f6f\u952e\u7ffb\u9875", "\u53f3\u8f6f\u952e\u8fd4\u56de"));
        // 1 about: "About: placeholder text / version 0.1"
        list.add(text(5, "\u5173\u4e8e\uff1a\u5360\u4f4d\u6587\u672c", "\u7248\u672c 0.1"));
        // 2 never read, but holds its slot
        list.add(text(5, "-"));
        // 3 before chapter 1: "Chapter two / the road is still long."
        list.add(text(5, "\u7b2c\u4e8c\u7ae0", "\u9053\u8def\u8fd8\u5f88\u957f\u3002"));
        // 4 prologue: "Prologue / it all starts here. / left soft pages / press right soft to set off.",
        // 2 per page
        list.add(text(2, "\u5e8f\u7ae0", "\u4e00\u5207\u4ece\u8fd9\u91cc\u5f00\u59cb\u3002",
            "\u5de6\u8f6f\u952e\u7ffb\u9875", "\u6309\u53f3\u8f6f\u952e\u51fa\u53d1\u3002"));
        // 5 before chapter 2: "Chapter three / more danger ahead."
        list.add(text(5, "\u7b2c\u4e09\u7ae0", "\u524d\u65b9\u66f4\u52a0\u5371\u9669\u3002"));
        // 6 before chapter 5: "Chapter six / more and more enemies."
        list.add(text(5, "\u7b2c\u516d\u7ae0", "\u654c\u4eba\u8d8a\u6765\u8d8a\u591a\u3002"));
        // 7 before chapter 6: "Chapter seven / the goal is ahead."
        list.add(text(5, "\u7b2c\u4e03\u7ae0", "\u7ec8\u70b9\u5c31\u5728\u524d\u65b9\u3002"));
        // 8 before chapter 7: "Final chapter / the last battle."
        list.add(text(5, "\u6700\u7ec8\u7ae0", "\u6700\u540e\u7684\u51b3\u6218\u3002"));
        // 9 ending: "Ending / it is all over. / thanks for playing!", two lines a page (state 30 pages it)
        list.add(text(2, "\u7ed3\u5c40", "\u4e00\u5207\u90fd\u7ed3\u675f\u4e86\u3002",
            "\u611f\u8c22\u6e38\u73a9\uff01"));
        return list;
    }

    /** One string.bin entry: header (lines, per page, x, y, line height, byte length) + UTF-16LE. */
    static byte[] text(int perPage, String... lines)
    {
        byte[] body = String.join("\r\n", lines).getBytes(StandardCharsets.UTF_16LE);
        return new Bytes().s16(lines.length).u8(perPage).u8(20).u8(36).u8(18).s16(body.length).bytes(body).toArray();
    }

    // Dialogue speakers: the names GameView compares to draw a portrait
    static final String SPEAKER_CARD = "\u591a\u7eb3\u6cf0\u7f57";   // anim 33, chapter cards
    static final String SPEAKER_MIRRORED = "\u6765\u6602\u90a3\u591a";    // anim 34, chapter 3 card
    static final String SPEAKER_CHAPTER4 = "\u65af\u666e\u6797\u7279";    // sheet 19, chapter 4 card
    static final String SPEAKER_BOSS = "\u65af\u96f7\u5fb7";             // sheet 20, boss dialogue (state 20)

    /** dialoge.bin: chapters 0..7, each BOM + "NAME%d%BODY" lines joined by CRLF. */
    static List<byte[]> dialogues()
    {
        String placeholder = "\u8fd9\u91cc\u662f\u5360\u4f4d\u5bf9\u8bdd\u3002";   // "placeholder dialogue."
        String goOn = "\u7ee7\u7eed\u524d\u8fdb\u3002";                           // "keep going."
        List<byte[]> list = new ArrayList<>();
        // 0: "let's go. / enemies ahead, careful. / walk to the far right to clear the stage."
        list.add(dialogue(line(SPEAKER_CARD, 0, "\u6211\u4eec\u51fa\u53d1\u5427\u3002"),
            line(SPEAKER_CARD, 1, "\u524d\u65b9\u6709\u654c\u4eba\uff0c\u5c0f\u5fc3\u3002"),
            line(SPEAKER_CARD, 2, "\u8d70\u5230\u6700\u53f3\u8fb9\u5c31\u80fd\u8fc7\u5173\u3002")));
        list.add(dialogue(line(SPEAKER_CARD, 0, placeholder), line(SPEAKER_CARD, 1, goOn)));
        list.add(dialogue(line(SPEAKER_CARD, 0, placeholder), line(SPEAKER_CARD, 1, goOn)));
        // 3: "we meet again. / let's go on together."
        list.add(dialogue(line(SPEAKER_MIRRORED, 0, "\u53c8\u89c1\u9762\u4e86\u3002"),
            line(SPEAKER_MIRRORED, 1, "\u4e00\u8d77\u524d\u8fdb\u5427\u3002")));
        // 4: card lines 0-2, first boss encounter lines 3-4, boss defeat line 5
        list.add(dialogue(line(SPEAKER_CHAPTER4, 0, "\u524d\u9762\u5c31\u662f\u654c\u4eba\u7684\u636e\u70b9\u3002"),
            line(SPEAKER_CHAPTER4, 1, "\u5343\u4e07\u8981\u5c0f\u5fc3\u3002"),
            line(SPEAKER_CHAPTER4, 2, "\u6211\u5728\u8fd9\u91cc\u7b49\u4f60\u3002"),
            line(SPEAKER_BOSS, 0, "\u4f60\u7ec8\u4e8e\u6765\u4e86\u3002"),
            line(SPEAKER_BOSS, 1, "\u6765\u5427\uff0c\u51b3\u4e00\u80dc\u8d1f\u3002"),
            line(SPEAKER_BOSS, 2, "\u8fd9\u6b21\u7b97\u4f60\u8d62\u4e86\u3002")));
        list.add(dialogue(line(SPEAKER_CARD, 0, placeholder), line(SPEAKER_CARD, 1, goOn)));
        list.add(dialogue(line(SPEAKER_CARD, 0, placeholder), line(SPEAKER_CARD, 1, goOn)));
        // 7: boss dialogue before the final exit: "this is the last fight. / come on!"
        list.add(dialogue(line(SPEAKER_BOSS, 0, "\u8fd9\u662f\u6700\u540e\u4e00\u6218\u3002"),
            line(SPEAKER_BOSS, 1, "\u6765\u5427\uff01")));
        return list;
    }

    /** "NAME%d%BODY"; d selects the portrait sequence and must be one digit. */
    static String line(String name, int digit, String body)
    {
        if (digit < 0 || digit > 9)
        {
            throw new IllegalArgumentException("dialogue digit must be 0..9: " + digit);
        }
        return name + "%" + digit + "%" + body;
    }

    static byte[] dialogue(String... lines)
    {
        byte[] body = String.join("\r\n", lines).getBytes(StandardCharsets.UTF_16LE);
        return new Bytes().u8(0xFF).u8(0xFE).bytes(body).toArray();
    }

    // ------------------------------------------------------------------ sound

    /** sound.bin: [0] title music (looped), [1] hit, [2] health pickup. One note each. */
    static List<byte[]> sounds()
    {
        return List.of(midi(0, 60, 384), midi(115, 48, 48), midi(9, 84, 96));
    }

    /** A format-0 Standard MIDI file with one note on channel 0, 96 ticks per quarter. */
    static byte[] midi(int program, int note, int ticks)
    {
        Bytes track = new Bytes();
        track.u8(0x00).u8(0xFF).u8(0x51).u8(0x03).u8(0x07).u8(0xA1).u8(0x20);   // tempo 500000 us
        track.u8(0x00).u8(0xC0).u8(program);
        track.u8(0x00).u8(0x90).u8(note).u8(0x64);
        track.vlq(ticks).u8(0x80).u8(note).u8(0x40);
        track.u8(0x00).u8(0xFF).u8(0x2F).u8(0x00);                              // end of track
        byte[] events = track.toArray();
        Bytes file = new Bytes();
        file.ascii("MThd").be32(6).be16(0).be16(1).be16(96);
        file.ascii("MTrk").be32(events.length).bytes(events);
        return file.toArray();
    }

    // ------------------------------------------------------------------ sheets and animations

    /** t.bin / apng.bin: one sheet per Sprite pool id; unused ids get a small grey sheet. */
    static Sheet[] sheets()
    {
        Sheet[] sheets = new Sheet[SHEET_COUNT];
        for (int id = 0; id < SHEET_COUNT; id++)
        {
            sheets[id] = new Sheet(id, TILE, TILE, COLOR_UNUSED);
            sheets[id].tile(0, 0, TILE, TILE);
        }

        sheets[SHEET_HERO] = new Sheet(SHEET_HERO, 40, 48, COLOR_HERO);
        sheets[SHEET_HERO].tile(0, 0, 16, 40);      // 0 hero body
        sheets[SHEET_HERO].tile(0, 0, 40, 48);      // 1 portrait

        sheets[SHEET_ENEMY] = new Sheet(SHEET_ENEMY, 16, 40, COLOR_ENEMY);
        sheets[SHEET_ENEMY].tile(0, 0, 16, 40);

        sheets[SHEET_LABEL] = new Sheet(SHEET_LABEL, 48, 56, COLOR_LABEL);
        sheets[SHEET_LABEL].tile(0, 0, 48, 56);

        sheets[SHEET_FRAME] = new Sheet(SHEET_FRAME, 48, 70, COLOR_FRAME);
        sheets[SHEET_FRAME].tile(0, 0, 48, 70);

        // HUD: tile 0 is the frame whose clip the health bar (x 32..99, y 6..11) inherits;
        // tiles 1..29 are 8x8 icons (corners, arrow, digits, tails, caps, decorations).
        sheets[SHEET_HUD] = new Sheet(SHEET_HUD, 128, 28, COLOR_HUD);
        sheets[SHEET_HUD].tile(0, 0, 104, 12);
        for (int i = 1; i < 30; i++)
        {
            sheets[SHEET_HUD].tile((i - 1) % 16 * 8, 12 + (i - 1) / 16 * 8, 8, 8);
        }

        sheets[SHEET_BOSS] = new Sheet(SHEET_BOSS, 24, 48, COLOR_BOSS);
        sheets[SHEET_BOSS].tile(0, 0, 24, 48);

        sheets[SHEET_PROPS] = new Sheet(SHEET_PROPS, 32, 40, COLOR_PROPS);
        sheets[SHEET_PROPS].tile(0, 0, 16, 16);     // 0 item / effect
        sheets[SHEET_PROPS].tile(16, 0, 16, 40);    // 1 door
        return sheets;
    }

    // Boxes relative to the actor's feet: left, right, top, bottom (px)
    static final Box HERO_BODY = new Box(-8, 8, -36, 0);
    static final Box HERO_ATTACK = new Box(4, 48, -32, -8);   // reaches a grunt waiting 40 px away
    static final Box GRUNT_BODY = new Box(-8, 8, -36, 0);
    static final Box GRUNT_ATTACK = new Box(0, 36, -32, -4);   // type 1 strikes from 40 px away
    static final Box BOSS_BODY = new Box(-10, 10, -44, 0);
    static final Box BOSS_ATTACK = new Box(0, 28, -38, -10);
    static final Box ITEM_BOX = new Box(-8, 8, -16, 0);
    static final Box DOOR_BOX = new Box(-8, 8, -40, 0);

    /** Player2 sequences that call resolveContacts (attacks). */
    static final int[] HERO_ATTACK_SEQS = {5, 9, 19, 20, 21, 32};

    /**
     * a.bin: 45 slots, one per actor type. Slots that share an animation share its offset.
     * To give a type its own animation, build it here and put it into its slot.
     */
    static List<byte[]> animations(Sheet[] sheets)
    {
        byte[] hero = heroAnim(sheets[SHEET_HERO]);
        byte[] grunt = gruntAnim(sheets[SHEET_ENEMY]);
        byte[] boss = bossAnim(sheets[SHEET_BOSS]);
        byte[] prop = boxedAnim(sheets[SHEET_PROPS], 0, -8, -16, ITEM_BOX, 10);
        byte[] door = boxedAnim(sheets[SHEET_PROPS], 1, -8, -40, DOOR_BOX, 10);
        byte[] effect = effectAnim(sheets[SHEET_PROPS]);
        byte[] portrait = portraitAnim(sheets[SHEET_HERO]);

        byte[][] slots = new byte[ANIM_SLOTS][];
        Arrays.fill(slots, prop);                    // pickups, switches, platforms, hazards, ...
        slots[TYPE_HERO] = hero;
        slots[1] = grunt;
        slots[2] = grunt;
        slots[3] = grunt;
        slots[4] = grunt;
        slots[TYPE_SPARK] = effect;
        slots[17] = door;
        slots[TYPE_PUFF] = effect;
        slots[TYPE_BOSS] = boss;
        slots[TYPE_PORTRAIT] = portrait;
        slots[TYPE_PORTRAIT2] = portrait;
        return Arrays.asList(slots);
    }

    /**
     * Type 0: 40 sequences; the attack box only in the attack sequences. The charged dash
     * (7, 8) runs at 15 px a tick before its strike (9), so it lasts 2 ticks each: the strike
     * then starts 60 px ahead instead of 180 px, past a foe it was aimed at.
     */
    static byte[] heroAnim(Sheet sheet)
    {
        Anim anim = new Anim(sheet);
        int frame = anim.frame(0, -8, -40);
        for (int seq = 0; seq < 40; seq++)
        {
            anim.seq(HERO_BODY, contains(HERO_ATTACK_SEQS, seq) ? HERO_ATTACK : null, hold(frame, seq == 7 || seq == 8 ? 2 : 6));
        }
        return anim.bytes();
    }

    /** Types 1-4: 7 sequences; 0-3 reach the player, 4-6 (hurt, knocked, dying) do not. */
    static byte[] gruntAnim(Sheet sheet)
    {
        Anim anim = new Anim(sheet);
        int frame = anim.frame(0, -8, -40);
        for (int seq = 0; seq < 7; seq++)
        {
            anim.seq(GRUNT_BODY, seq < 4 ? GRUNT_ATTACK : null, hold(frame, 6));
        }
        return anim.bytes();
    }

    /** Type 26: 11 sequences; 10 is the defeated pose. */
    static byte[] bossAnim(Sheet sheet)
    {
        Anim anim = new Anim(sheet);
        int frame = anim.frame(0, -12, -48);
        for (int seq = 0; seq < 11; seq++)
        {
            anim.seq(BOSS_BODY, seq < 10 ? BOSS_ATTACK : null, hold(frame, 6));
        }
        return anim.bytes();
    }

    /** Doors, pickups, switches and other touchables: the secondary box equals the body. */
    static byte[] boxedAnim(Sheet sheet, int tile, int dx, int dy, Box box, int sequences)
    {
        Anim anim = new Anim(sheet);
        int frame = anim.frame(tile, dx, dy);
        for (int seq = 0; seq < sequences; seq++)
        {
            anim.seq(box, box, hold(frame, 6));
        }
        return anim.bytes();
    }

    /** Types 11 and 20 (hit spark, puff): short non-colliding sequences. */
    static byte[] effectAnim(Sheet sheet)
    {
        Anim anim = new Anim(sheet);
        int frame = anim.frame(0, -8, -16);
        for (int seq = 0; seq < 4; seq++)
        {
            anim.seq(Box.NONE, null, hold(frame, 6));
        }
        return anim.bytes();
    }

    /** Types 33 and 34: dialogue portraits, one sequence per digit 0..9. */
    static byte[] portraitAnim(Sheet sheet)
    {
        Anim anim = new Anim(sheet);
        int frame = anim.frame(1, -20, -48);
        for (int seq = 0; seq < 10; seq++)
        {
            anim.seq(Box.NONE, null, hold(frame, 1));
        }
        return anim.bytes();
    }

    static boolean contains(int[] values, int value)
    {
        for (int v : values)
        {
            if (v == value)
            {
                return true;
            }
        }
        return false;
    }

    static int[] hold(int frame, int ticks)
    {
        int[] frames = new int[ticks];
        Arrays.fill(frames, frame);
        return frames;
    }

    // ------------------------------------------------------------------ chapters

    /**
     * Map m.bin[chapter] and scene s.bin[chapter]. Every chapter: 768 x 240 px (four 192 px cells),
     * floor at y 192 from end to end, hero at (40,192), a checkpoint (command 9) at x 360 and the
     * exit (command 2) over the last 32 px. Chapters 0, 4 and 7 have grunts (type 1) at x 120
     * and 420; the others keep x 0..440 free of enemies (those within 432 px are spawned at once).
     * The chapter methods below add the rest; each says what it holds and at which x.
     */
    static void buildChapter(int chapter, List<byte[]> maps, List<byte[]> scenes)
    {
        MapBuilder map = new MapBuilder(MAP_COLS, MAP_ROWS);
        map.block(0, FLOOR_Y, map.width(), map.height() - FLOOR_Y, TILE_GROUND, PHYS_SOLID);

        SceneBuilder scene = new SceneBuilder(chapter, map.width(), map.height(), CELL_W, CELL_H);
        scene.addEntry(TYPE_SPARK, 4, 0);                     // grunts spawn hit sparks
        int hero = scene.addActor(TYPE_HERO, 40, FLOOR_Y, 0);
        scene.addScript(hero);
        if (chapter == 0 || chapter == 4 || chapter == 7)
        {
            scene.addActor(TYPE_GRUNT, 120, FLOOR_Y, FACE_LEFT, 0);   // extra byte: drops nothing
            scene.addActor(TYPE_GRUNT, 420, FLOOR_Y, FACE_LEFT, 0);
        }
        scene.addCheckpoint(360, FLOOR_Y);

        if (chapter == 4 || chapter == 7)
        {
            scene.addEntry(TYPE_BOSS, 1, 3);                  // + 3 clones the boss summons
            scene.addEntry(TYPE_PUFF, 4, 0);
            scene.addEntry(TYPE_BOSS_HIT, 2, 0);
            scene.addActor(TYPE_BOSS, 560, FLOOR_Y, FACE_LEFT);
            // command 1, mode 1: the camera stops here before the boss walks into view, so the
            // fight (and the decoys, placed across the view) stays in one activation cell
            scene.addCommand(1, 300, 0, 310, map.height() - 1, 1);
        }
        else
        {
            scene.addEntry(TYPE_PUFF, 4, 0);                  // enemies puff when they die
        }

        switch (chapter)
        {
            case 0: chapter0(map, scene); break;
            case 1: chapter1(map, scene); break;
            case 2: chapter2(map, scene); break;
            case 3: chapter3(map, scene); break;
            case 4: chapter4(map, scene); break;
            case 5: chapter5(map, scene); break;
            case 6: chapter6(map, scene); break;
            default: chapter7(map, scene); break;
        }

        int right = map.width() - 1;
        if (chapter != 4 && chapter != 7)                     // the boss's defeat ends these two
        {
            scene.addCommand(CMD_EXIT, right - 31, FLOOR_Y - 96, right, FLOOR_Y + 8);
        }

        maps.add(map.bytes());
        scenes.add(scene.bytes());
    }

    /** Chapter 0: a grunt (type 1) at x 240 that drops health (type 23). */
    static void chapter0(MapBuilder map, SceneBuilder scene)
    {
        scene.addEntry(TYPE_HEALTH, 2, 0);
        scene.addActor(TYPE_GRUNT, 240, FLOOR_Y, FACE_LEFT, DROP_HEALTH);
    }

    /**
     * Chapter 1: ledge block (codes 5 over 6 over 1) at x 0..23, y 144..191, left of the start;
     * ladder (code 3) at x 180..191 up to a one-way platform (code 2) at x 144..263, y 120; a
     * type 3 at x 470 dropping health; a type 2 at x 520 dropping the card (type 19), shooting
     * type 12; camera hold (command 1) and a wave of type 1 (command 4) from x 600, camera freed
     * (command 1, 0) at x 700.
     */
    static void chapter1(MapBuilder map, SceneBuilder scene)
    {
        map.block(0, 144, 24, 12, TILE_GROUND, PHYS_LEDGE);
        map.block(0, 156, 24, 12, TILE_GROUND, PHYS_LEDGE_SOLID);
        map.block(0, 168, 24, 24, TILE_GROUND, PHYS_SOLID);
        map.block(180, 132, 12, 60, TILE_LADDER, PHYS_LADDER);
        map.block(144, 120, 120, 12, TILE_GROUND, PHYS_PLATFORM);
        scene.addEntry(TYPE_HEALTH, 2, 0);
        scene.addEntry(TYPE_CARD, 1, 0);
        scene.addEntry(TYPE_ENEMY_SHOT, 2, 0);               // the type 2 shoots them
        scene.addActor(3, 470, FLOOR_Y, FACE_LEFT, DROP_HEALTH);
        scene.addActor(2, 520, FLOOR_Y, FACE_LEFT, DROP_CARD);
        scene.addCommand(CMD_CAMERA, 600, 0, 612, FLOOR_Y, 1);
        // wave: 3 type-1 grunts, row 16 (y 192), from the right of the view, camera stays
        scene.addCommand(CMD_WAVE, 600, 0, 612, FLOOR_Y, 3, 3, 16, 0, TYPE_GRUNT, 1, 0, 0);
        scene.addCommand(CMD_CAMERA, 700, 0, 712, FLOOR_Y, 0);
    }

    /**
     * Chapter 2: direction hint (command 6, 11) at x 84..96, whose text speaks of the switch and
     * the doors below; a warp door (type 17, mode 0) at x 200 leading to x 552 (the hero presses Up
     * there: command 8 over x 188..212); a turret firing beams (type 25 variant 1) at x 280 and
     * one firing shots (variant 2) at x 520 facing left; a bonus (command 10) at x 300 and an item
     * (command 7) at x 330; an instant warp (command 3) at x 620..632 back to x 480; a switch
     * without a card (type 18) at x 660 that opens the exit door (type 17, mode 1) at x 720
     * (command 8 over x 648..740).
     */
    static void chapter2(MapBuilder map, SceneBuilder scene)
    {
        scene.addEntry(TYPE_DOOR, 2, 0);
        scene.addEntry(TYPE_SWITCH, 1, 0);
        scene.addEntry(TYPE_TURRET, 2, 0);
        scene.addEntry(TYPE_SHOT, 4, 0);
        scene.addEntry(TYPE_BEAM, 6, 0);
        scene.addEntry(TYPE_ITEM, 1, 0);
        scene.addEntry(TYPE_BONUS, 1, 0);
        scene.addCommand(CMD_POPUP, 84, 0, 96, FLOOR_Y, POPUP_DIRECTIONS);
        // the warp lands at (dest x * 12 + 10, dest y * 12 + 20): sub-cells (45, 14) put the feet at 188
        scene.addActor(TYPE_DOOR, 200, FLOOR_Y, 0, 540 / SUB_CELL, 14, 0, DOOR_WARP);
        scene.addCommand(CMD_DIALOG, 188, 0, 212, FLOOR_Y, 1);
        scene.addActor(TYPE_TURRET, 330, FLOOR_Y, 0, 1, 0);   // beams reach right to slot 0
        scene.addActor(TYPE_TURRET, 520, FLOOR_Y, FACE_LEFT, 2, 0);
        scene.addCommand(CMD_BONUS, 290, 0, 302, FLOOR_Y, 0, 14, 300 / SUB_CELL);
        scene.addCommand(CMD_ITEM, 320, 0, 332, FLOOR_Y, 0, 14, 330 / SUB_CELL);
        scene.addCommand(CMD_WARP, 620, 0, 632, FLOOR_Y, 480 / SUB_CELL, 14, 0, 0);
        int door = scene.addActor(TYPE_DOOR, 720, FLOOR_Y, 0, 0, 0, 0, DOOR_EXIT);
        scene.addActor(TYPE_SWITCH, 660, FLOOR_Y, 0, 0, door, 0, 0);
        scene.addCommand(CMD_DIALOG, 648, 0, 740, FLOOR_Y, 1);
    }

    /**
     * Chapter 3: ambush warning (command 6, 13) at x 84..96; a type 4 at x 250; a type 1 at
     * x 300 dropping the card; a moving platform (type 16) running x 456..528 at y 168; a
     * switch needing the card (type 18) at x 600 (command 8 over x 588..612) that starts the
     * parked platform at x 660 (moves up from y 180 to y 132); a reverse wave (command 5, pairs
     * of types 1/3, placed in the view by Effect.findSpawnX) from x 680.
     */
    static void chapter3(MapBuilder map, SceneBuilder scene)
    {
        scene.addEntry(TYPE_CARD, 1, 0);
        scene.addEntry(TYPE_PLATFORM, 2, 0);
        scene.addEntry(TYPE_SWITCH, 1, 0);
        scene.addCommand(CMD_POPUP, 84, 0, 96, FLOOR_Y, POPUP_AMBUSH);
        scene.addActor(4, 250, FLOOR_Y, FACE_LEFT);
        scene.addActor(TYPE_GRUNT, 300, FLOOR_Y, FACE_LEFT, DROP_CARD);
        scene.addActor(TYPE_PLATFORM, 456, 168, 0, 14, 456 / SUB_CELL, 14, 528 / SUB_CELL, 0);
        int lift = scene.addActor(TYPE_PLATFORM, 660, 180, 0, 11, 660 / SUB_CELL, 15, 660 / SUB_CELL, 1);
        scene.addActor(TYPE_SWITCH, 600, FLOOR_Y, 0, 1, lift, 0, 0);
        scene.addCommand(CMD_DIALOG, 588, 0, 612, FLOOR_Y, 1);
        // row 15 (y 180): findSpawnX takes only columns whose tiles at the row and 16 and 32 px
        // above it are free, so the row lies above the floor and the enemies drop onto it
        scene.addCommand(CMD_REVERSE_WAVE, 680, 0, 692, FLOOR_Y, 4, 4, 15, 700 / SUB_CELL, 5, 1, 0, 0);
    }

    /** Chapter 4 (boss at x 560): before it, a grunt at x 240 dropping health. */
    static void chapter4(MapBuilder map, SceneBuilder scene)
    {
        scene.addEntry(TYPE_HEALTH, 2, 0);
        scene.addActor(TYPE_GRUNT, 240, FLOOR_Y, FACE_LEFT, DROP_HEALTH);
    }

    /**
     * Chapter 5: a type 14 at x 240; a breakable type 15 at x 300 dropping health; a one-way
     * ledge (code 2) at x 480..575, y 144; a wave of type 2 (command 4, camera panned first) at
     * x 600; charge hint (6, 12) at x 84..96.
     */
    static void chapter5(MapBuilder map, SceneBuilder scene)
    {
        scene.addEntry(TYPE_HEALTH, 2, 0);
        scene.addEntry(TYPE_BUG, 2, 0);
        scene.addEntry(TYPE_CRATE, 2, 0);
        scene.addCommand(CMD_POPUP, 84, 0, 96, FLOOR_Y, POPUP_CHARGE);
        scene.addActor(TYPE_BUG, 240, FLOOR_Y, FACE_LEFT);
        scene.addActor(TYPE_CRATE, 300, FLOOR_Y, 0, DROP_HEALTH);
        map.block(480, 144, 96, 12, TILE_GROUND, PHYS_PLATFORM);
        scene.addCommand(CMD_WAVE, 600, 0, 612, FLOOR_Y, 2, 2, 16, 0, 2, 0, 0, 576 / SUB_CELL);
    }

    /**
     * Chapter 6: a breakable type 15 at x 240 dropping the card; a bonus (command 10) at x 300;
     * an iris warp (command 3) at x 500..512 to x 600; a ladder at x 660..671 up to a one-way
     * platform at x 624..719, y 120.
     */
    static void chapter6(MapBuilder map, SceneBuilder scene)
    {
        scene.addEntry(TYPE_CARD, 1, 0);
        scene.addEntry(TYPE_CRATE, 2, 0);
        scene.addEntry(TYPE_BONUS, 1, 0);
        scene.addActor(TYPE_CRATE, 240, FLOOR_Y, 0, DROP_CARD);
        scene.addCommand(CMD_BONUS, 290, 0, 302, FLOOR_Y, 2, 14, 300 / SUB_CELL);
        scene.addCommand(CMD_WARP, 500, 0, 512, FLOOR_Y, 600 / SUB_CELL, 14, 0, 1);
        map.block(660, 132, 12, 60, TILE_LADDER, PHYS_LADDER);
        map.block(624, 120, 96, 12, TILE_GROUND, PHYS_PLATFORM);
    }

    /**
     * Chapter 7: the boss at x 560 behind the common grunts at x 120 and 420, which must stay: the
     * hero's strike (seqs 19..21) hits only while Effect.moving, which only an enemy's tick sets.
     */
    static void chapter7(MapBuilder map, SceneBuilder scene)
    {
    }

    // ------------------------------------------------------------------ builders

    /** Little-endian byte writer. */
    static final class Bytes
    {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Bytes u8(int v)
        {
            out.write(v & 0xFF);
            return this;
        }

        Bytes s16(int v)
        {
            return u8(v).u8(v >> 8);
        }

        Bytes s32(int v)
        {
            return s16(v).s16(v >> 16);
        }

        Bytes be16(int v)
        {
            return u8(v >> 8).u8(v);
        }

        Bytes be32(int v)
        {
            return be16(v >> 16).be16(v);
        }

        Bytes vlq(int v)
        {
            if (v >= 0x80)
            {
                vlq7(v >> 7);
            }
            return u8(v & 0x7F);
        }

        private void vlq7(int v)
        {
            if (v >= 0x80)
            {
                vlq7(v >> 7);
            }
            u8(0x80 | (v & 0x7F));
        }

        Bytes ascii(String s)
        {
            return bytes(s.getBytes(StandardCharsets.US_ASCII));
        }

        Bytes bytes(byte[] b)
        {
            out.write(b, 0, b.length);
            return this;
        }

        byte[] toArray()
        {
            return out.toByteArray();
        }
    }

    /** A t.bin descriptor plus its one-colour apng.bin image. */
    static final class Sheet
    {
        final int id;
        final int width;
        final int height;
        final int rgb;
        private final List<int[]> tiles = new ArrayList<>();

        Sheet(int id, int width, int height, int rgb)
        {
            this.id = id;
            this.width = width;
            this.height = height;
            this.rgb = rgb;
        }

        int tile(int x, int y, int w, int h)
        {
            if (x < 0 || y < 0 || x + w > width || y + h > height || w > 255 || h > 255)
            {
                throw new IllegalArgumentException("tile outside sheet " + id);
            }
            tiles.add(new int[] {x, y, w, h});
            return tiles.size() - 1;
        }

        int[] tileRect(int index)
        {
            return tiles.get(index);
        }

        /** flags 0, ignored byte, tile count, tiles {x, y, w, h}, image count 1. */
        byte[] descriptor()
        {
            Bytes b = new Bytes().u8(0).u8(0).s16(tiles.size());
            for (int[] t : tiles)
            {
                b.s16(t[0]).s16(t[1]).u8(t[2]).u8(t[3]);
            }
            return b.u8(1).toArray();
        }

        byte[] png()
        {
            return PackWriter.png(width, height, rgb);
        }
    }

    /** A collision box; left == right means no box. */
    record Box(int left, int right, int top, int bottom)
    {
        static final Box NONE = new Box(0, 0, 0, 0);
    }

    /** An a.bin animation: frames made of sheet tiles, then sequences with boxes. */
    static final class Anim
    {
        private final Sheet sheet;
        private final List<int[]> frames = new ArrayList<>();
        private final Bytes sequences = new Bytes();
        private int sequenceCount;

        Anim(Sheet sheet)
        {
            this.sheet = sheet;
        }

        /** Adds a frame from parts given as (tileWord, dx, dy) triples; returns its id. */
        int frame(int... parts)
        {
            frames.add(parts);
            return frames.size() - 1;
        }

        /** Adds a sequence: body box, secondary box (null for none), frame ids (one per tick). */
        Anim seq(Box body, Box secondary, int... frameIds)
        {
            sequences.u8(body.left()).u8(body.right()).u8(body.top()).u8(body.bottom());
            if (secondary == null)
            {
                sequences.u8(0);
            }
            else
            {
                sequences.u8(1).u8(secondary.left()).u8(secondary.right()).u8(secondary.top()).u8(secondary.bottom());
            }
            sequences.s16(frameIds.length);
            for (int id : frameIds)
            {
                sequences.u8(id);
            }
            sequenceCount++;
            return this;
        }

        byte[] bytes()
        {
            Bytes b = new Bytes().u8(0).u8(sheet.id).s16(frames.size());
            int right = Integer.MIN_VALUE;
            int left = Integer.MAX_VALUE;
            int down = Integer.MIN_VALUE;
            int up = Integer.MAX_VALUE;
            for (int[] parts : frames)
            {
                b.s16(parts.length / 3);
                for (int i = 0; i < parts.length; i += 3)
                {
                    int[] rect = sheet.tileRect(parts[i] & 0xFFF);
                    b.s16(parts[i]).u8(parts[i + 1]).u8(parts[i + 2]);
                    left = Math.min(left, parts[i + 1]);
                    right = Math.max(right, parts[i + 1] + rect[2]);
                    up = Math.min(up, parts[i + 2]);
                    down = Math.max(down, parts[i + 2] + rect[3]);
                }
            }
            b.s16(sequenceCount).bytes(sequences.toArray());
            return b.s16(right).s16(left).s16(down).s16(up).toArray();
        }
    }

    /** An m.bin map: 16 px tiles, 12 px collision sub-cells stored as run-length rows. */
    static final class MapBuilder
    {
        final int cols;
        final int rows;
        private final byte[] tiles;
        private final byte[][] physics;

        MapBuilder(int cols, int rows)
        {
            if (cols * TILE % SUB_CELL != 0 || rows * TILE % SUB_CELL != 0)
            {
                throw new IllegalArgumentException("map size must be a multiple of 3 tiles");
            }
            this.cols = cols;
            this.rows = rows;
            tiles = new byte[cols * rows];
            Arrays.fill(tiles, (byte) 0xFF);
            physics = new byte[rows * TILE / SUB_CELL][cols * TILE / SUB_CELL];
        }

        int width()
        {
            return cols * TILE;
        }

        int height()
        {
            return rows * TILE;
        }

        void setTile(int col, int row, int id)
        {
            tiles[row * cols + col] = (byte) id;
        }

        void setPhysics(int subX, int subY, int code)
        {
            physics[subY][subX] = (byte) code;
        }

        /** Fills a pixel rectangle with a tile and a physics code (align to 48 px for an exact match). */
        MapBuilder block(int x, int y, int w, int h, int tileId, int code)
        {
            for (int row = y / TILE; row < (y + h + TILE - 1) / TILE; row++)
            {
                for (int col = x / TILE; col < (x + w + TILE - 1) / TILE; col++)
                {
                    setTile(col, row, tileId);
                }
            }
            for (int sy = y / SUB_CELL; sy < (y + h + SUB_CELL - 1) / SUB_CELL; sy++)
            {
                for (int sx = x / SUB_CELL; sx < (x + w + SUB_CELL - 1) / SUB_CELL; sx++)
                {
                    setPhysics(sx, sy, code);
                }
            }
            return this;
        }

        byte[] bytes()
        {
            Bytes b = new Bytes().u8(0).u8(0).s16(cols).s16(rows).u8(TILE).u8(TILE).bytes(tiles);
            b.u8(SUB_CELL).u8(SUB_CELL);
            for (byte[] row : physics)
            {
                List<int[]> runs = new ArrayList<>();
                for (int i = 0; i < row.length; )
                {
                    int run = 1;
                    while (i + run < row.length && row[i + run] == row[i] && run < 255)
                    {
                        run++;
                    }
                    runs.add(new int[] {row[i], run});
                    i += run;
                }
                if (runs.size() == 1 && runs.get(0)[0] == PHYS_EMPTY)
                {
                    b.u8(0);                                   // kind 0: empty row
                    continue;
                }
                b.u8(2).u8(runs.size());                       // kind 2: (code, run) pairs
                for (int[] r : runs)
                {
                    b.u8(r[0]).u8(r[1]);
                }
            }
            return b.toArray();
        }
    }

    /** An s.bin scene: actor-type entries, commands, actor slots, per-cell lists, script. */
    static final class SceneBuilder
    {
        static final int ACTOR_MARGIN = 64;   // actors spawn this far outside a cell's view

        private final int mapIndex;
        private final int mapW;
        private final int mapH;
        private final int cellW;
        private final int cellH;
        private final Bytes entries = new Bytes();
        private int entryCount;
        private final List<byte[]> commands = new ArrayList<>();
        private final List<byte[]> slots = new ArrayList<>();
        private final List<Integer> script = new ArrayList<>();

        SceneBuilder(int mapIndex, int mapW, int mapH, int cellW, int cellH)
        {
            this.mapIndex = mapIndex;
            this.mapW = mapW;
            this.mapH = mapH;
            this.cellW = cellW;
            this.cellH = cellH;
        }

        /** Pools count + extra instances of a type (do not list 0-4 or 12: always pooled). */
        SceneBuilder addEntry(int type, int count, int extra)
        {
            entries.u8(type).u8(count).u8(extra);
            entryCount++;
            return this;
        }

        /** Adds a command with trigger rectangle edges (px) and parameters from byte 22 on. */
        int addCommand(int type, int left, int top, int right, int bottom, int... params)
        {
            Bytes b = new Bytes().u8(type).bytes(new byte[13]);
            b.s16(left).s16(top).s16(right).s16(bottom);
            for (int p : params)
            {
                b.u8(p);
            }
            commands.add(b.toArray());
            return commands.size() - 1;
        }

        /** Checkpoint (command 9) across the map height at x; revive lands at sub-cell x*12+10. */
        int addCheckpoint(int x, int feetY)
        {
            int subX = (x - 10) / SUB_CELL;
            int subY = (feetY - 20) / SUB_CELL;
            return addCommand(CMD_CHECKPOINT, x - 12, 0, x + 12, mapH - 1, 1, subY, subX);
        }

        /** Adds an actor slot at feet (x, y) px; flags = start sequence | 0x40 V-flip | 0x80 facing left. */
        int addActor(int type, int x, int y, int flags, int... extras)
        {
            Bytes b = new Bytes().u8(type).s16(x).s16(y).u8(flags).u8(0);
            for (int e : extras)
            {
                b.u8(e);
            }
            slots.add(b.toArray());
            return slots.size() - 1;
        }

        /** Slots spawned on every Scene.reset (must include slot 0, the hero). */
        SceneBuilder addScript(int slot)
        {
            script.add(slot);
            return this;
        }

        byte[] bytes()
        {
            int cellsX = mapW / cellW;
            int cellCount = mapH / cellH * cellsX;
            Bytes b = new Bytes().s16(cellW).s16(cellH).u8(0).u8(0).u8(mapIndex);
            b.u8(entryCount).bytes(entries.toArray());
            b.u8(commands.size());
            for (byte[] c : commands)
            {
                b.u8(c.length - 22).bytes(c);
            }
            b.u8(slots.size());
            for (byte[] s : slots)
            {
                b.u8(s.length - 7).bytes(s);
            }
            // commands tested while the camera's top-left is in a cell: those in its view
            for (int cell = 0; cell < cellCount; cell++)
            {
                List<Integer> ids = new ArrayList<>();
                for (int id = 0; id < commands.size(); id++)
                {
                    byte[] c = commands.get(id);
                    if (inView(cell, cellsX, 0, le16(c, 14), le16(c, 16), le16(c, 18), le16(c, 20)))
                    {
                        ids.add(id);
                    }
                }
                list(b, ids);
            }
            b.u8(script.size());
            for (int slot : script)
            {
                b.u8(slot);
            }
            // slots present while in a cell, ascending; slot 0 stays out (it is never respawned)
            for (int cell = 0; cell < cellCount; cell++)
            {
                List<Integer> ids = new ArrayList<>();
                for (int slot = 1; slot < slots.size(); slot++)
                {
                    byte[] s = slots.get(slot);
                    int x = le16(s, 1);
                    int y = le16(s, 3);
                    if (inView(cell, cellsX, ACTOR_MARGIN, x, y, x, y))
                    {
                        ids.add(slot);
                    }
                }
                list(b, ids);
            }
            return b.toArray();
        }

        /** Whether a rectangle meets the area seen from a cell, widened by margin. */
        private boolean inView(int cell, int cellsX, int margin, int left, int top, int right, int bottom)
        {
            int x0 = cell % cellsX * cellW - margin;
            int y0 = cell / cellsX * cellH - margin;
            int x1 = x0 + margin + cellW + VIEW_W + margin;
            int y1 = y0 + margin + cellH + VIEW_H + margin;
            return right >= x0 && left < x1 && bottom >= y0 && top < y1;
        }

        private static void list(Bytes b, List<Integer> ids)
        {
            b.u8(ids.size());
            for (int id : ids)
            {
                b.u8(id);
            }
        }

        private static int le16(byte[] d, int off)
        {
            return (short) ((d[off] & 0xFF) | (d[off + 1] << 8));
        }
    }

    // ------------------------------------------------------------------ pack files

    /** readDataBlock pack: N = entries + 1, the last offset a sentinel equal to the data length. */
    static byte[] blockPack(List<byte[]> entries)
    {
        Bytes table = new Bytes().s32(entries.size() + 1);
        Bytes data = new Bytes();
        int offset = 0;
        for (byte[] e : entries)
        {
            if (e.length == 0)
            {
                throw new IllegalArgumentException("empty readDataBlock entry");
            }
            table.s32(offset);
            data.bytes(e);
            offset += e.length;
        }
        return table.s32(offset).bytes(data.toArray()).toArray();
    }

    /** openDataStream pack: N = slots; slots with equal content share one offset. */
    static byte[] streamPack(List<byte[]> slots)
    {
        Bytes table = new Bytes().s32(slots.size());
        Bytes data = new Bytes();
        List<byte[]> stored = new ArrayList<>();
        List<Integer> offsets = new ArrayList<>();
        int offset = 0;
        for (byte[] s : slots)
        {
            int found = -1;
            for (int i = 0; i < stored.size() && found < 0; i++)
            {
                if (Arrays.equals(stored.get(i), s))
                {
                    found = offsets.get(i);
                }
            }
            if (found < 0)
            {
                found = offset;
                stored.add(s);
                offsets.add(offset);
                data.bytes(s);
                offset += s.length;
            }
            table.s32(found);
        }
        return table.bytes(data.toArray()).toArray();
    }

    static byte[] png(int w, int h, int rgb)
    {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(image, "png", out);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static void write(Path dir, String name, byte[] data) throws IOException
    {
        Files.write(dir.resolve(name), data);
        System.out.println(name + "  " + data.length + " bytes");
    }
}
