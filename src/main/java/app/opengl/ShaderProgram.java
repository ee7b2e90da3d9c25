package app.opengl;

/**
 * Location lookups are only meaningful after setupShader has built the program.
 */
public interface ShaderProgram {
    /**
     * 获取 Uniform 变量在 GPU program 的内存位置
     *
     * @param name Uniform 名
     * @return Uniform 变量的位置
     */
    int getUniformLocation(final String name);

    /**
     * 获取 Attribute 变量在 GPU program 的内存位置
     *
     * @param name attribute 名
     * @return attribute 变量的位置
     */
    int getAttribLocation(final String name);

    /**
     * 启用 Shader program.
     */
    void useProgram();

    /**
     * 初始化 ShaderProgram.
     *
     * @param vertexShader   定点 shader 代码
     * @param fragmentShader 片元 shader 代码
     */
    void setupShader(final String vertexShader, final String fragmentShader);
}
