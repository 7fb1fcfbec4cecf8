package net.quadero.dietadisociada;

import androidx.appcompat.app.AppCompatActivity;

// ESQUELETO TEMPORAL: lo sustituye la actividad real
public class CopiaSeguridad extends AppCompatActivity
{
}
