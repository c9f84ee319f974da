/*
 * Runs the mod outside a launcher and plays a game from typed commands. load() finds the classes
 * in the mod's package, builds the @Mod classes with one shared loading context, and registers
 * their client-side subscribers. It then reads the config files and the English language file,
 * posts the setup events, and builds two levels and a server. play() reads lines, and run() sends
 * each one to a helper that changes players or posts a Forge event, printing the result to out.
 * The players map and the dead set track who has joined and whose death was not cancelled; load()
 * must run before any command.
 */
package com.dradelia.deathpenalty.example;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.blaze3d.platform.Window;

import com.dradelia.deathpenalty.DeathPenaltyMod;
import com.dradelia.deathpenalty.DeathPenaltyUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The example host: it does Forge's and Minecraft's part with the stand-ins from stubs/. It loads
 * the mod as Forge does, starts an integrated server with one client, and plays a game from
 * commands typed one a line.
 */
public class ExampleGame {
    /**
     * Names the loading context and forms the resource path of the language file.
     */
    private static final String MOD_ID = "death_penalty";
    /**
     * Both the folder that modClasses lists and the prefix it gives to Class.forName.
     */
    private static final String MOD_PACKAGE = "com.dradelia.deathpenalty";

    private final Path gameDir;
    private final PrintStream out;
    private final Minecraft client = Minecraft.m_91087_();
    /**
     * Server players created by join, keyed by the name typed in the command; insertion order
     * follows join order.
     */
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /**
     * Names whose LivingDeathEvent was not cancelled: respawn accepts only these, and die rejects
     * them.
     */
    private final Set<String> dead = new HashSet<>();
    /**
     * This field and the three below are null until load() sets them.
     */
    private FMLJavaModLoadingContext context;
    private MinecraftServer server;
    private ServerLevel overworld;
    private ServerLevel nether;

    public ExampleGame(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        // The first argument is the game directory, where config files go; without one, "run"
        // under the working directory is used.
        ExampleGame game = new ExampleGame(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        game.load();
        game.play(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mod in Forge's order, then starts the integrated server. */
    public void load() throws Exception {
        List<Class<?>> classes = modClasses();
        context = new FMLJavaModLoadingContext(MOD_ID);
        for (Class<?> type : classes) {
            // Only @Mod classes are built, through a public constructor that takes the context; a
            // @Mod class without one throws and stops loading.
            if (type.isAnnotationPresent(Mod.class)) {
                type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            }
        }
        // Subscribers are registered in a second pass, after every mod constructor has run; only
        // those listing Dist.CLIENT are kept, and bus() picks the mod bus or the Forge bus.
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS)
                        .register(type);
            }
        }
        // Configs registered during construction are read from disk before the Loading event, so
        // its handlers see the file's values.
        loadConfigs();
        context.getModEventBus().post(new ModConfigEvent.Loading());
        try (InputStream lang = ExampleGame.class.getResourceAsStream("/assets/" + MOD_ID + "/lang/en_us.json")) {
            Language.loadFromJson(lang);
        }
        // Common setup is posted before client setup, after configs and language are in place.
        context.getModEventBus().post(new FMLCommonSetupEvent());
        context.getModEventBus().post(new FMLClientSetupEvent());

        // Both levels use spawn block 0,64,0, which respawn's fallback turns into 0.5, 64.0, 0.5.
        overworld = new ServerLevel(new ResourceKey<>(new ResourceLocation("minecraft", "overworld")), new BlockPos(0, 64, 0));
        nether = new ServerLevel(new ResourceKey<>(new ResourceLocation("minecraft", "the_nether")), new BlockPos(0, 64, 0));
        server = new MinecraftServer(overworld, nether);
        // The server is passed to the lifecycle hook before ServerStartingEvent is posted.
        ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        out.println("Loaded " + MOD_ID + "; server started");
    }

    // The classes of the mod's package, from the folder or jar that holds its mods.toml.
    private static List<Class<?>> modClasses() throws Exception {
        String packageDir = MOD_PACKAGE.replace('.', '/');
        // The root is the mods.toml URL minus its "META-INF/mods.toml" suffix, so
        // "file:/out/classes/META-INF/mods.toml" gives "file:/out/classes/".
        String modsToml = ExampleGame.class.getClassLoader().getResource("META-INF/mods.toml").toString();
        Path root = Path.of(new java.net.URI(modsToml.substring(0, modsToml.length() - "META-INF/mods.toml".length())));
        List<Class<?>> classes = new ArrayList<>();
        // Files.list reads only the package folder itself, so subpackages are not scanned; nested
        // classes such as A$B.class are still picked up.
        try (Stream<Path> files = Files.list(root.resolve(packageDir))) {
            // Sorting by file name fixes the order in which load() builds and registers the
            // classes.
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".class")) {
                    // Six characters strip ".class"; initialize=false keeps static initializers
                    // from running during the scan.
                    classes.add(Class.forName(MOD_PACKAGE + "." + name.substring(0, name.length() - 6), false,
                            ExampleGame.class.getClassLoader()));
                }
            }
        }
        return classes;
    }

    // Each registered config from <game dir>/config, written with the missing options.
    private void loadConfigs() throws IOException {
        for (ModConfig config : context.getConfigs()) {
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            Files.createDirectories(file.getParent());
            CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
            data.load();
            // correct() returns how many entries it fixed, such as a removed option put back or an
            // out-of-range value clamped; the file is saved only when that count is above zero.
            if (config.getSpec().correct(data) > 0) {
                data.save();
            }
            // The spec is bound to the loaded data, so reload's second call rebinds it to the
            // file's current contents.
            config.getSpec().setConfig(data);
        }
    }

    /** Runs commands until quit or the end of input; an error is printed and the game goes on. */
    public void play(BufferedReader input) throws IOException {
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            // Blank lines are neither echoed nor run.
            if (line.isBlank()) {
                continue;
            }
            out.println("> " + line.strip());
            // "quit" is matched after stripping, so "  quit " also ends the game; it is echoed
            // first.
            if (line.strip().equals("quit")) {
                return;
            }
            try {
                run(line);
            } catch (ArrayIndexOutOfBoundsException e) {
                out.println("error: missing arguments");
            } catch (RuntimeException | IOException e) {
                out.println("error: " + e.getMessage());
            }
        }
    }

    /** Runs one command. */
    public void run(String line) throws IOException {
        // Words are split on any whitespace run, so "die  bob   fall" gives ["die", "bob",
        // "fall"].
        String[] args = line.strip().split("\\s+");
        switch (args[0]) {
            case "join" -> join(args[1]);
            case "leave" -> leave(args[1]);
            // The fourth word is optional and names the killer, who must also have joined.
            case "die" -> die(player(args[1]), args[2], args.length > 3 ? player(args[3]) : null);
            case "respawn" -> respawn(args[1]);
            case "tick" -> tick(Integer.parseInt(args[1]));
            case "move" -> move(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
            case "render" -> render();
            case "screen" -> screen(args[1]);
            case "act" -> act(player(args[1]), args[2]);
            case "spawnpoint" -> {
                // The respawn point is always placed in the overworld at the given block, with
                // 0.0F and both flags false.
                player(args[1]).m_9158_(overworld.dimension,
                        new BlockPos(Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4])), 0.0F, false, false);
                out.println(args[1] + "'s respawn point set");
            }
            case "dimension" -> dimension(player(args[1]), args[2]);
            case "forceend" -> {
                DeathPenaltyMod.getCountdownController().forceEndCountdown(player(args[1]).m_20148_());
                out.println(args[1] + "'s death penalty force-ended");
            }
            case "forcerespawn" -> {
                DeathPenaltyMod.getRespawnHandler().forceRespawnPlayer(player(args[1]).m_20148_());
                out.println(args[1] + " force-respawned");
            }
            case "status" -> status(player(args[1]));
            // The files are read again before Reloading is posted, so handlers see the new values.
            case "reload" -> {
                loadConfigs();
                context.getModEventBus().post(new ModConfigEvent.Reloading());
                out.println("config reloaded");
            }
            default -> throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    /**
     * An unknown name throws IllegalArgumentException, which play prints as an error.
     */
    public ServerPlayer player(String name) {
        ServerPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("unknown player " + name);
        }
        return player;
    }

    private void join(String name) {
        if (players.containsKey(name)) {
            throw new IllegalArgumentException(name + " has joined already");
        }
        // The id comes only from the name, so a player who leaves and joins again gets the same
        // UUID.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, overworld, uuid, name);
        // 0.5, 64, 0.5 is the centre of the spawn block 0,64,0.
        player.m_6034_(0.5, 64, 0.5);
        players.put(name, player);
        server.m_6846_().players.add(player);
        // The first player to join while the client has none becomes the client's player, with the
        // same UUID; after that player leaves, the next one to join takes over.
        boolean clients = client.f_91074_ == null;
        if (clients) {
            client.f_91074_ = new LocalPlayer(uuid, name);
            client.f_91074_.m_6034_(0.5, 64, 0.5);
            // These three fields get the same coordinates that tick copies into them before each
            // move.
            client.f_91074_.f_19854_ = 0.5;
            client.f_91074_.f_19855_ = 64;
            client.f_91074_.f_19856_ = 0.5;
            client.connection = new ClientPacketListener();
        }
        // LoggedIn is posted after the player is in both the map and the server's list.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        out.println(name + " joined" + (clients ? " as the client's player" : ""));
    }

    private void leave(String name) {
        ServerPlayer player = player(name);
        // LoggedOut is posted while the player is still on the server's list and in the map.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().players.remove(player);
        players.remove(name);
        // A player who left dead does not stay dead, so after joining again they can die again.
        dead.remove(name);
        if (isClients(player)) {
            client.f_91074_ = null;
            client.connection = null;
        }
        out.println(name + " left");
    }

    private void die(ServerPlayer player, String cause, ServerPlayer killer) {
        String name = player.m_7755_().getString();
        if (dead.contains(name)) {
            throw new IllegalArgumentException(name + " is dead already");
        }
        // m_21153_ gets 0 before the event is posted, so handlers see a player at zero.
        player.m_21153_(0.0F);
        // post returns true when a handler cancelled the death; such a player is not added to
        // dead, so respawn rejects them.
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, new DamageSource(cause, killer)))) {
            out.println(name + "'s death was taken over (event cancelled)");
        } else {
            dead.add(name);
            out.println(name + " died (health 0, waiting to respawn)");
        }
    }

    private void respawn(String name) {
        ServerPlayer player = player(name);
        if (!dead.remove(name)) {
            throw new IllegalArgumentException(name + " is not dead");
        }
        // Without an m_8961_ value, or when Player.m_36130_ returns empty, the fallback below is
        // used.
        ServerLevel level = player.m_8961_() == null ? null : server.m_129880_(player.m_8963_());
        Vec3 pos = level == null ? null
                : Player.m_36130_(level, player.m_8961_(), player.m_8962_(), player.m_8964_(), false).orElse(null);
        if (pos == null) {
            level = overworld;
            BlockPos spawn = overworld.m_220360_();
            // The fallback centres the world spawn on x and z: block 0,64,0 gives 0.5, 64.0, 0.5.
            pos = new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        }
        player.m_8999_(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_8962_(), 0.0F);
        // m_21153_ is set to m_21233_, food to 20 and saturation to 5.0F, then m_21219_ is called
        // before the events.
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5.0F);
        player.m_21219_();
        // Clone is posted before PlayerRespawnEvent, both after the player has been moved and
        // restored.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        out.printf("%s respawned at %s %s %s%n", name, pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** Runs game ticks: the client's, with its player moved by its delta movement, then the server's. */
    public void tick(int count) {
        // A count of zero or less runs no ticks but still prints the line.
        for (int i = 0; i < count; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            LocalPlayer player = client.f_91074_;
            if (player != null) {
                // The fields are set to the current position, and the new position is that plus
                // the delta: at x 0.5 with a delta of 1,0,0, each tick adds 1.0.
                player.f_19854_ = player.m_20185_();
                player.f_19855_ = player.m_20186_();
                player.f_19856_ = player.m_20189_();
                Vec3 delta = player.deltaMovement;
                player.m_6034_(player.f_19854_ + delta.f_82479_, player.f_19855_ + delta.f_82480_, player.f_19856_ + delta.f_82481_);
            }
            // Movement happens between the client START and END events, and the server tick
            // follows both within the same round.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        }
        out.println(count + " ticks");
    }

    private void move(double dx, double dy, double dz) {
        if (client.f_91074_ == null) {
            throw new IllegalStateException("the client has no player");
        }
        // The delta stays until the next move, so each later tick applies it again.
        client.f_91074_.m_20334_(dx, dy, dz);
        out.println("the client's player moves by " + dx + " " + dy + " " + dz + " a tick");
    }

    private void render() {
        for (String overlay : List.of("hotbar", "player_health", "food_level")) {
            // Each overlay has its own Pre event; a cancelled one prints "hidden".
            boolean hidden = MinecraftForge.EVENT_BUS.post(
                    new RenderGuiOverlayEvent.Pre(new NamedGuiOverlay(new ResourceLocation("minecraft", overlay))));
            out.println("minecraft:" + overlay + (hidden ? " hidden" : " drawn"));
        }
        // The GuiGraphics writes to out, so what the mod draws follows the overlay lines on a
        // 427x240 window.
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(new Window(427, 240), new GuiGraphics(out)));
    }

    private void screen(String name) {
        Screen screen = switch (name) {
            case "chat" -> new ChatScreen();
            case "pause" -> new PauseScreen();
            case "options" -> new OptionsScreen();
            // "inventory" opens a plain Screen, unlike the other three, which have their own
            // types.
            case "inventory" -> new Screen();
            default -> throw new IllegalArgumentException("unknown screen " + name);
        };
        // A cancelled Opening event prints "blocked".
        out.println(name + (MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(screen)) ? " blocked" : " opened"));
    }

    private void act(ServerPlayer player, String action) {
        // Each of the seven words maps to one event type; a cancelled event prints "cancelled".
        Event event = switch (action) {
            case "break" -> new BlockEvent.BreakEvent(player);
            case "place" -> new BlockEvent.EntityPlaceEvent(player);
            case "leftclick" -> new PlayerInteractEvent.LeftClickBlock(player);
            case "rightclick" -> new PlayerInteractEvent.RightClickBlock(player);
            case "useitem" -> new PlayerInteractEvent.RightClickItem(player);
            case "interact" -> new PlayerInteractEvent.EntityInteract(player);
            case "attack" -> new AttackEntityEvent(player);
            default -> throw new IllegalArgumentException("unknown action " + action);
        };
        out.println(action + (MinecraftForge.EVENT_BUS.post(event) ? " cancelled" : " allowed"));
    }

    private void dimension(ServerPlayer player, String name) {
        ServerLevel level = switch (name) {
            case "nether" -> nether;
            case "overworld" -> overworld;
            default -> throw new IllegalArgumentException("unknown dimension " + name);
        };
        // The player keeps the same coordinates and the values of m_146908_ and m_146909_;
        // choosing the level they are already in still posts the event.
        player.m_8999_(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
        out.println(player.m_7755_().getString() + " is in " + level.dimension);
    }

    private void status(ServerPlayer player) {
        out.printf("%s: health %s/%s, food %d, saturation %s, invulnerable %s, invisible %s, noPhysics %s, at %s %s %s in %s%n",
                player.m_7755_().getString(), player.m_21223_(), player.m_21233_(), player.m_36324_().m_38702_(),
                player.m_36324_().m_38722_(), player.m_20147_(), player.m_20145_(), player.f_19794_,
                player.m_20185_(), player.m_20186_(), player.m_20189_(), player.level.dimension);
        // The client line is printed only for the client's player and reads DeathPenaltyUI's
        // static state.
        if (isClients(player)) {
            LocalPlayer local = client.f_91074_;
            out.printf("client: in death penalty %s, remaining %ds, player at %s %s %s%n", DeathPenaltyUI.isInDeathPenalty(),
                    DeathPenaltyUI.getRemainingTime(), local.m_20185_(), local.m_20186_(), local.m_20189_());
        }
    }

    private boolean isClients(ServerPlayer player) {
        // Players are matched by m_20148_; with no client player, this is false.
        return client.f_91074_ != null && client.f_91074_.m_20148_().equals(player.m_20148_());
    }
}
