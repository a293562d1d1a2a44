// Stand-in for DataFixerUpper's Products: the field groups that RecordCodecBuilder.Instance.group returns.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Products {

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <F extends K1, R> App<F, R> build(List<App<F, ?>> fields, Function<Object[], R> ctor) {
        return (App<F, R>) RecordCodecBuilder.combine((List) fields, ctor);
    }

    static <F extends K1> List<App<F, ?>> join(List<App<F, ?>> fields, App<F, ?> next) {
        List<App<F, ?>> all = new ArrayList<>(fields);
        all.add(next);
        return all;
    }

    final class P1<F extends K1, T1> {
        private final List<App<F, ?>> fields;

        public P1(App<F, T1> t1) { this.fields = List.of(t1); }
        P1(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> function) {
            return build(fields, a -> function.apply((T1) a[0]));
        }

        public <T2> P2<F, T1, T2> and(App<F, T2> next) {
            return new P2<>(join(fields, next));
        }
    }

    final class P2<F extends K1, T1, T2> {
        private final List<App<F, ?>> fields;

        public P2(App<F, T1> t1, App<F, T2> t2) { this.fields = List.of(t1, t2); }
        P2(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1]));
        }

        public <T3> P3<F, T1, T2, T3> and(App<F, T3> next) {
            return new P3<>(join(fields, next));
        }
    }

    final class P3<F extends K1, T1, T2, T3> {
        private final List<App<F, ?>> fields;

        public P3(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) { this.fields = List.of(t1, t2, t3); }
        P3(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function3<T1, T2, T3, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }

        public <T4> P4<F, T1, T2, T3, T4> and(App<F, T4> next) {
            return new P4<>(join(fields, next));
        }
    }

    final class P4<F extends K1, T1, T2, T3, T4> {
        private final List<App<F, ?>> fields;

        public P4(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) { this.fields = List.of(t1, t2, t3, t4); }
        P4(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1, T2, T3, T4, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }

        public <T5> P5<F, T1, T2, T3, T4, T5> and(App<F, T5> next) {
            return new P5<>(join(fields, next));
        }
    }

    final class P5<F extends K1, T1, T2, T3, T4, T5> {
        private final List<App<F, ?>> fields;

        public P5(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) { this.fields = List.of(t1, t2, t3, t4, t5); }
        P5(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }

        public <T6> P6<F, T1, T2, T3, T4, T5, T6> and(App<F, T6> next) {
            return new P6<>(join(fields, next));
        }
    }

    final class P6<F extends K1, T1, T2, T3, T4, T5, T6> {
        private final List<App<F, ?>> fields;

        public P6(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) { this.fields = List.of(t1, t2, t3, t4, t5, t6); }
        P6(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }

        public <T7> P7<F, T1, T2, T3, T4, T5, T6, T7> and(App<F, T7> next) {
            return new P7<>(join(fields, next));
        }
    }

    final class P7<F extends K1, T1, T2, T3, T4, T5, T6, T7> {
        private final List<App<F, ?>> fields;

        public P7(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7) { this.fields = List.of(t1, t2, t3, t4, t5, t6, t7); }
        P7(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }

        public <T8> P8<F, T1, T2, T3, T4, T5, T6, T7, T8> and(App<F, T8> next) {
            return new P8<>(join(fields, next));
        }
    }

    final class P8<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8> {
        private final List<App<F, ?>> fields;

        public P8(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8) { this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8); }
        P8(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7]));
        }

        public <T9> P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> and(App<F, T9> next) {
            return new P9<>(join(fields, next));
        }
    }

    final class P9<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9> {
        private final List<App<F, ?>> fields;

        public P9(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9) { this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9); }
        P9(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8]));
        }

        public <T10> P10<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> and(App<F, T10> next) {
            return new P10<>(join(fields, next));
        }
    }

    final class P10<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> {
        private final List<App<F, ?>> fields;

        public P10(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10) { this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10); }
        P10(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9]));
        }

        public <T11> P11<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> and(App<F, T11> next) {
            return new P11<>(join(fields, next));
        }
    }

    final class P11<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> {
        private final List<App<F, ?>> fields;

        public P11(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11) { this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11); }
        P11(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10]));
        }

        public <T12> P12<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> and(App<F, T12> next) {
            return new P12<>(join(fields, next));
        }
    }

    final class P12<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> {
        private final List<App<F, ?>> fields;

        public P12(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12) { this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12); }
        P12(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11]));
        }

        public <T13> P13<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> and(App<F, T13> next) {
            return new P13<>(join(fields, next));
        }
    }

    final class P13<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> {
        private final List<App<F, ?>> fields;

        public P13(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12, App<F, T13> t13) { this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13); }
        P13(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12]));
        }

        public <T14> P14<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> and(App<F, T14> next) {
            return new P14<>(join(fields, next));
        }
    }

    final class P14<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> {
        private final List<App<F, ?>> fields;

        public P14(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12, App<F, T13> t13, App<F, T14> t14) { this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14); }
        P14(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13]));
        }

        public <T15> P15<F, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> and(App<F, T15> next) {
            return new P15<>(join(fields, next));
        }
    }

    /**
     * Has no and method, unlike DataFixerUpper, where P15.and leads to a sixteen-field P16, so a
     * group built with these products holds at most fifteen fields.
     */
    final class P15<F extends K1, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> {
        private final List<App<F, ?>> fields;

        public P15(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9, App<F, T10> t10, App<F, T11> t11, App<F, T12> t12, App<F, T13> t13, App<F, T14> t14, App<F, T15> t15) { this.fields = List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15); }
        P15(List<App<F, ?>> fields) { this.fields = fields; }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function15<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, R> function) {
            return build(fields, a -> function.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13], (T15) a[14]));
        }
    }
}
