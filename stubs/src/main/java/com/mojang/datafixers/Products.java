// Stand-in for Mojang DataFixerUpper's Products: the groups of record fields that RecordCodecBuilder.Instance.group returns.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Only groups of one to five fields exist here. DataFixerUpper's Products goes up to sixteen, so a
 * record codec that groups six or more fields has no apply in this stub.
 */
public interface Products {
    @SuppressWarnings("unchecked")
    private static <T> T at(List<Object> values, int index) {
        return (T) values.get(index);
    }

    record P1<O, T1>(RecordCodecBuilder<O, T1> t1) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, O> function) {
            return instance.combine(List.of(t1), v -> function.apply(at(v, 0)));
        }
    }

    record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, O> function) {
            return instance.combine(List.of(t1, t2), v -> function.apply(at(v, 0), at(v, 1)));
        }
    }

    record P3<O, T1, T2, T3>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, O> function) {
            return instance.combine(List.of(t1, t2, t3), v -> function.apply(at(v, 0), at(v, 1), at(v, 2)));
        }
    }

    record P4<O, T1, T2, T3, T4>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
            RecordCodecBuilder<O, T4> t4) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            return instance.combine(List.of(t1, t2, t3, t4), v -> function.apply(at(v, 0), at(v, 1), at(v, 2), at(v, 3)));
        }
    }

    record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
            RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> function) {
            return instance.combine(List.of(t1, t2, t3, t4, t5),
                    v -> function.apply(at(v, 0), at(v, 1), at(v, 2), at(v, 3), at(v, 4)));
        }
    }
}
