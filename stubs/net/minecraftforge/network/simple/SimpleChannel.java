/*
 * Stand-in for Forge's SimpleChannel: a message sent to the client is encoded with its id, decoded
 * from those bytes and handed to its handler, as the client would receive it.
 */
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Delivers within this process only when the target reaches the local client and otherwise
        // drops the message, instead of sending it over a network connection.
        if (target.reachesClient()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT);
        }
    }

    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction) {
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        }
        if (sent.direction() != direction) {
            return;
        }
        ByteBuf bytes = Unpooled.buffer();
        bytes.writeByte(sent.id());
        sent.encoder().accept(message, new FriendlyByteBuf(bytes));
        Message<Object> received = (Message<Object>) byId.get((int) bytes.readUnsignedByte());
        Object copy = received.decoder().apply(new FriendlyByteBuf(bytes));
        NetworkEvent.Context context = new NetworkEvent.Context();
        // Calls the handler at once on the sending thread, where Forge's consumerMainThread queues
        // it on the receiving side's main thread and marks the packet handled.
        received.consumer().accept(copy, () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            Message<M> message = new Message<>(id, direction, encoder, decoder, consumer);
            byType.put(type, message);
            byId.put(id, message);
        }
    }
}
