/*
 * Describes one compression job: a source that must be a File, Bitmap or InputStream, the options
 * to apply, and where the result goes, either a file path or a CompressOutputStream. The static
 * from methods wrap a source. Chained setters then fill in options and output, and each output
 * setter also sets outputType. clone and the copy constructor duplicate the fields but share the
 * objects they refer to.
 */
package com.jalnelix.android.lib.imagecompress.base.request;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 压缩请求
 */
public class CompressRequest<T> implements Cloneable{
    private final SourceType sourceType;
    private final T source;//压缩源
    private CompressOptions compressOptions;
    private CompressResult.OutputType outputType;//输出类型
    private String outPath;//FilePath输出时输出路径
    private CompressOutputStream outputStream;//流输出时用到的输出流
    private boolean autoAppendExtension;//FilePath输出时，是否自动添加文件后缀

    public static CompressRequest<File> from(String path){
        return from(new File(path));
    }

    public static CompressRequest<File> from(File file){
        return new CompressRequest<>(file);
    }

    public static CompressRequest<Bitmap> from(Bitmap bitmap){
        return new CompressRequest<>(bitmap);
    }

    public static CompressRequest<InputStream> from(InputStream inputStream){
        return new CompressRequest<>(inputStream);
    }

    /**
     * Picks the source type by runtime class. Any other class, null included, fails here with
     * IllegalArgumentException, so every request has one of the three types.
     */
    public CompressRequest(T source){
        this.source = source;
        if(source instanceof File) {
            sourceType = SourceType.File;
        }else if(source instanceof Bitmap){
            sourceType = SourceType.Bitmap;
        }else if(source instanceof InputStream){
            sourceType = SourceType.InputStream;
        }else{
            throw new IllegalArgumentException("source of "+source+" not support");
        }
    }

    /**
     * The source, options object and output stream are shared with the original, so changes to the
     * shared options show in both requests.
     */
    public CompressRequest(CompressRequest<T> src){
        this.source = src.source;
        this.sourceType = src.sourceType;
        this.compressOptions = src.compressOptions;
        this.outputType = src.outputType;
        this.outPath = src.outPath;
        this.outputStream = src.outputStream;
        this.autoAppendExtension = src.autoAppendExtension;
    }

    public SourceType getSourceType(){
        return sourceType;
    }

    public T getSource() {
        return source;
    }

    public CompressOptions getCompressOptions() {
        return compressOptions;
    }

    public CompressRequest<T> setCompressOptions(CompressOptions compressOptions) {
        this.compressOptions = compressOptions;
        return this;
    }

    public CompressRequest<T> setOutputType(CompressResult.OutputType outputType) {
        this.outputType = outputType;
        return this;
    }

    public CompressResult.OutputType getOutputType() {
        return outputType;
    }

    /**
     * 设置输出流
     */
    public CompressRequest<T> setOutputStream(OutputStream outputStream){
        // A CompressOutputStream is reused as is, and any other stream is wrapped once. The last
        // call of this or setOutPath decides the output type.
        this.outputStream = outputStream instanceof CompressOutputStream ? (CompressOutputStream) outputStream : new CompressOutputStream(outputStream);
        this.outputType = CompressResult.OutputType.OutputStream;
        return this;
    }

    public CompressOutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * 设置输出路径
     */
    public CompressRequest<T> setOutPath(String outPath, boolean autoFormat) {
        // The path stays stored even if a later setOutputStream switches the output type to
        // stream.
        this.outPath = outPath;
        this.autoAppendExtension = autoFormat;

        this.outputType = CompressResult.OutputType.FilePath;
        return this;
    }

    public String getOutPath() {
        return outPath;
    }

    public boolean isAutoAppendExtension() {
        return autoAppendExtension;
    }

    @Override
    public CompressRequest<T> clone() {
        return new CompressRequest<>(this);
    }

    public enum SourceType{
        File, Bitmap, InputStream;
    }
}
