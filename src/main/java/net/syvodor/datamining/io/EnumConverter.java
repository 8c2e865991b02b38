package net.syvodor.datamining.io;

import com.beust.jcommander.IStringConverter;

import java.lang.reflect.ParameterizedType;

/**
 * Converts a command-line value to the constant of that name. Subclass it with the enum as type
 * argument (class FooConverter extends EnumConverter&lt;Foo&gt; {}); JCommander instantiates the
 * subclass through its no-argument constructor.
 */
public abstract class EnumConverter<T extends Enum<T>> implements IStringConverter<T> {

    private final Class<T> enumClass;

    @SuppressWarnings("unchecked")
    protected EnumConverter() {
        enumClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public T convert(String value) {
        return Enum.valueOf(enumClass, value);
    }
}
