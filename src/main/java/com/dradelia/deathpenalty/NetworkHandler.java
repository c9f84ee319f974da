/*
 * Sets up one Forge SimpleChannel and four server-to-client messages that drive the client's
 * death-penalty view. register must run before any send, because until it does every send helper
 * returns without sending. On the client, each handler queues its work with enqueueWork and marks
 * the packet handled. The start packet fills DeathPenaltyUI and CameraController with the
 * duration, cause and position, and the update packet changes only the countdown. The end packet
 * clears both, and the config packet overwrites the shared Config fields that DeathPenaltyUI reads
 * while drawing. Each message's encode and decode must handle the same fields in the same order.
 */
package com.dradelia.deathpenalty;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 网络处理器
 * 负责注册和处理网络通信
 */
public class NetworkHandler {
    
    /**
     * Each side accepts only an exactly equal version string, so a peer with a different value
     * fails this channel's version check.
     */
    private static final String PROTOCOL_VERSION = "1";
    
    /**
     * Null until register runs, and each send helper checks it before sending.
     */
    private static SimpleChannel INSTANCE;
    
    /**
     * Next message discriminator. register assigns 0 to 3 in the order the messages appear, so
     * both sides must register them in that same order.
     */
    private static int packetId = 0;
    
    /**
     * 注册网络通道
     */
    public static void register() {
        // The channel is named from the mod id plus "main", and both sides must use the same name
        // for messages to match up.
        INSTANCE = NetworkRegistry.ChannelBuilder
                .named(new ResourceLocation(DeathPenaltyMod.MODID, "main"))
                .networkProtocolVersion(() -> PROTOCOL_VERSION)
                .clientAcceptedVersions(PROTOCOL_VERSION::equals)
                .serverAcceptedVersions(PROTOCOL_VERSION::equals)
                .simpleChannel();
        
        // 注册服务器到客户端的数据包
        INSTANCE.messageBuilder(DeathPenaltyStartPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DeathPenaltyStartPacket::encode)
                .decoder(DeathPenaltyStartPacket::decode)
                .consumerMainThread(DeathPenaltyStartPacket::handle)
                .add();
        
        INSTANCE.messageBuilder(DeathPenaltyUpdatePacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DeathPenaltyUpdatePacket::encode)
                .decoder(DeathPenaltyUpdatePacket::decode)
                .consumerMainThread(DeathPenaltyUpdatePacket::handle)
                .add();
        
        INSTANCE.messageBuilder(DeathPenaltyEndPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DeathPenaltyEndPacket::encode)
                .decoder(DeathPenaltyEndPacket::decode)
                .consumerMainThread(DeathPenaltyEndPacket::handle)
                .add();
        
        // ConfigSyncPacket gets discriminator 3, the last one assigned.
        INSTANCE.messageBuilder(ConfigSyncPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ConfigSyncPacket::encode)
                .decoder(ConfigSyncPacket::decode)
                .consumerMainThread(ConfigSyncPacket::handle)
                .add();
    }
    
    /**
     * 向特定玩家发送数据包
     * @param packet 数据包
     * @param player 玩家
     */
    public static void sendToPlayer(Object packet, ServerPlayer player) {
        if (INSTANCE != null) {
            // Delivers the packet only to this one player's connection.
            INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }
    
    /**
     * 向所有玩家发送数据包
     * @param packet 数据包
     */
    public static void sendToAllClients(Object packet) {
        if (INSTANCE != null) {
            // Delivers the packet to every connected client.
            INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
        }
    }
    
    /**
     * 向服务器发送数据包
     * @param packet 数据包
     */
    public static void sendToServer(Object packet) {
        if (INSTANCE != null) {
            INSTANCE.sendToServer(packet);
        }
    }
    
    /**
     * 死亡惩罚开始数据包
     * 从服务器发送到客户端，通知玩家进入死亡惩罚状态
     */
    public static class DeathPenaltyStartPacket {
        private final int duration;
        private final BlockPos deathPosition;
        private final String deathCause;
        
        public DeathPenaltyStartPacket(int duration, BlockPos deathPosition, String deathCause) {
            this.duration = duration;
            this.deathPosition = deathPosition;
            this.deathCause = deathCause;
        }
        
        public int getDuration() {
            return duration;
        }
        
        public BlockPos getDeathPosition() {
            return deathPosition;
        }
        
        public String getDeathCause() {
            return deathCause;
        }
        
        public static void encode(DeathPenaltyStartPacket packet, FriendlyByteBuf buffer) {
            // The write order of int, block position and string must match decode.
            buffer.writeInt(packet.duration);
            buffer.m_130064_(packet.deathPosition);
            buffer.m_130070_(packet.deathCause);
        }
        
        /**
         * Reads the fields in the order encode wrote them. The cause string is limited to 32767
         * characters.
         */
        public static DeathPenaltyStartPacket decode(FriendlyByteBuf buffer) {
            return new DeathPenaltyStartPacket(
                    buffer.readInt(),
                    buffer.m_130135_(),
                    buffer.m_130136_(32767)
            );
        }
        
        public static void handle(DeathPenaltyStartPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            // The queued work runs on the client main thread, where the render and screen
            // listeners read DeathPenaltyUI's static fields. Calling setInDeathPenalty(true) after
            // updateDeathPenaltyState keeps the data just stored, because only false clears it.
            contextSupplier.get().enqueueWork(() -> {
                // 更新UI状态
                DeathPenaltyUI.updateDeathPenaltyState(
                        packet.duration, 
                        packet.deathCause, 
                        packet.deathPosition.m_123341_(), 
                        packet.deathPosition.m_123342_(), 
                        packet.deathPosition.m_123343_()
                );
                
                // 设置客户端处于死亡惩罚状态
                DeathPenaltyUI.setInDeathPenalty(true);
                
                // 设置相机控制
                CameraController.setInDeathPenalty(true);
                // The camera gets the same integer block coordinates that the UI receives.
                CameraController.setCameraPosition(
                    packet.deathPosition.m_123341_(),
                    packet.deathPosition.m_123342_(),
                    packet.deathPosition.m_123343_()
                );
                
                // 记录数据包接收
                DeathPenaltyMod.getLogger().debug("Received DeathPenaltyStartPacket: duration={}, position={}, cause={}", 
                        packet.duration, packet.deathPosition, packet.deathCause);
            });
            
            // The packet is marked handled right after queueing, before the queued work has run.
            contextSupplier.get().setPacketHandled(true);
        }
    }
    
    /**
     * 死亡惩罚更新数据包
     * 从服务器发送到客户端，更新剩余时间
     */
    public static class DeathPenaltyUpdatePacket {
        /**
         * Seconds left as counted on the server.
         */
        private final int remainingTime;
        
        public DeathPenaltyUpdatePacket(int remainingTime) {
            this.remainingTime = remainingTime;
        }
        
        public int getRemainingTime() {
            return remainingTime;
        }
        
        public static void encode(DeathPenaltyUpdatePacket packet, FriendlyByteBuf buffer) {
            // A single int is the whole payload.
            buffer.writeInt(packet.remainingTime);
        }
        
        public static DeathPenaltyUpdatePacket decode(FriendlyByteBuf buffer) {
            return new DeathPenaltyUpdatePacket(buffer.readInt());
        }
        
        public static void handle(DeathPenaltyUpdatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            // Only the countdown changes. If no start packet came first, the value is stored but
            // not drawn.
            contextSupplier.get().enqueueWork(() -> {
                // 更新UI状态
                DeathPenaltyUI.updateCountdownTime(packet.remainingTime);
                
                // 记录数据包接收
                DeathPenaltyMod.getLogger().debug("Received DeathPenaltyUpdatePacket: remainingTime={}", packet.remainingTime);
            });
            
            contextSupplier.get().setPacketHandled(true);
        }
    }
    
    /**
     * 死亡惩罚结束数据包
     * 从服务器发送到客户端，通知死亡惩罚结束
     */
    public static class DeathPenaltyEndPacket {
        /**
         * The packet has no fields, so its arrival alone ends the penalty on the client.
         */
        public static void encode(DeathPenaltyEndPacket packet, FriendlyByteBuf buffer) {
            // 无数据需要编码
        }
        
        public static DeathPenaltyEndPacket decode(FriendlyByteBuf buffer) {
            // Returns a new empty instance and reads nothing from the buffer.
            return new DeathPenaltyEndPacket();
        }
        
        public static void handle(DeathPenaltyEndPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            // setInDeathPenalty(false) also zeroes the UI's countdown, cause and position, so a
            // later start packet begins from a cleared state.
            contextSupplier.get().enqueueWork(() -> {
                // 重置UI状态
                DeathPenaltyUI.setInDeathPenalty(false);
                // 重置相机状态
                CameraController.setInDeathPenalty(false);
                
                // 记录数据包接收
                DeathPenaltyMod.getLogger().debug("Received DeathPenaltyEndPacket");
            });
            
            contextSupplier.get().setPacketHandled(true);
        }
    }
    
    /**
     * 配置同步数据包
     * 从服务器发送到客户端，同步模组配置
     */
    public static class ConfigSyncPacket {
        /**
         * The fields are not final because decode fills a new instance through the setters.
         */
        private boolean enableMod;
        private int deathPenaltyDuration;
        private boolean showDeathCause;
        private boolean allowRespawnInVoid;
        private double uiScale;
        private String textColor;
        private String titleColor;
        private boolean debugMode;
        private boolean showDebugInfo;
        
        // 构造函数和初始化
        public ConfigSyncPacket() {
            // Snapshots the current Config, so a packet built on the server carries the server's
            // values.
            this.enableMod = Config.enableMod;
            this.deathPenaltyDuration = Config.deathPenaltyDuration;
            this.showDeathCause = Config.showDeathCause;
            this.allowRespawnInVoid = Config.allowRespawnInVoid;
            this.uiScale = Config.uiScale;
            this.textColor = Config.textColor;
            this.titleColor = Config.titleColor;
            this.debugMode = Config.debugMode;
            this.showDebugInfo = Config.showDebugInfo;
        }
        
        public boolean getEnableMod() { return enableMod; }
        public int getDeathPenaltyDuration() { return deathPenaltyDuration; }
        public boolean getShowDeathCause() { return showDeathCause; }
        public boolean getAllowRespawnInVoid() { return allowRespawnInVoid; }
        public double getUiScale() { return uiScale; }
        public String getTextColor() { return textColor; }
        public String getTitleColor() { return titleColor; }
        public boolean getDebugMode() { return debugMode; }
        public boolean getShowDebugInfo() { return showDebugInfo; }
        
        // Setter方法
        public void setEnableMod(boolean enableMod) { this.enableMod = enableMod; }
        public void setDeathPenaltyDuration(int deathPenaltyDuration) { this.deathPenaltyDuration = deathPenaltyDuration; }
        public void setShowDeathCause(boolean showDeathCause) { this.showDeathCause = showDeathCause; }
        public void setAllowRespawnInVoid(boolean allowRespawnInVoid) { this.allowRespawnInVoid = allowRespawnInVoid; }
        public void setUiScale(double uiScale) { this.uiScale = uiScale; }
        public void setTextColor(String textColor) { this.textColor = textColor; }
        public void setTitleColor(String titleColor) { this.titleColor = titleColor; }
        public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
        public void setShowDebugInfo(boolean showDebugInfo) { this.showDebugInfo = showDebugInfo; }
        
        public static void encode(ConfigSyncPacket packet, FriendlyByteBuf buffer) {
            // The order is boolean, int, boolean, boolean, double, string, string, boolean,
            // boolean, and decode reads it in the same order.
            buffer.writeBoolean(packet.enableMod);
            buffer.writeInt(packet.deathPenaltyDuration);
            buffer.writeBoolean(packet.showDeathCause);
            buffer.writeBoolean(packet.allowRespawnInVoid);
            buffer.writeDouble(packet.uiScale);
            buffer.m_130070_(packet.textColor);
            buffer.m_130070_(packet.titleColor);
            buffer.writeBoolean(packet.debugMode);
            buffer.writeBoolean(packet.showDebugInfo);
        }
        
        public static ConfigSyncPacket decode(FriendlyByteBuf buffer) {
            // The no-arg constructor first copies the receiving side's Config. Every field is then
            // overwritten from the buffer, so none of the local values remain.
            ConfigSyncPacket packet = new ConfigSyncPacket();
            packet.setEnableMod(buffer.readBoolean());
            packet.setDeathPenaltyDuration(buffer.readInt());
            packet.setShowDeathCause(buffer.readBoolean());
            packet.setAllowRespawnInVoid(buffer.readBoolean());
            packet.setUiScale(buffer.readDouble());
            // Colour strings are limited to 32767 characters and are later interpreted by
            // parseColor in DeathPenaltyUI.
            packet.setTextColor(buffer.m_130136_(32767));
            packet.setTitleColor(buffer.m_130136_(32767));
            packet.setDebugMode(buffer.readBoolean());
            packet.setShowDebugInfo(buffer.readBoolean());
            return packet;
        }
        
        public static void handle(ConfigSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            // Only these nine fields are synced. Damage names, message templates and the time
            // label keep the client's own values.
            contextSupplier.get().enqueueWork(() -> {
                // 应用同步的配置
                Config.enableMod = packet.getEnableMod();
                Config.deathPenaltyDuration = packet.getDeathPenaltyDuration();
                Config.showDeathCause = packet.getShowDeathCause();
                Config.allowRespawnInVoid = packet.getAllowRespawnInVoid();
                // The new scale takes effect on the next GUI frame, because onRenderGui reads it
                // each time.
                Config.uiScale = packet.getUiScale();
                Config.textColor = packet.getTextColor();
                Config.titleColor = packet.getTitleColor();
                Config.debugMode = packet.getDebugMode();
                Config.showDebugInfo = packet.getShowDebugInfo();
                
                // 记录数据包接收
                DeathPenaltyMod.getLogger().debug("Received ConfigSyncPacket");
            });
            
            contextSupplier.get().setPacketHandled(true);
        }
    }
}
